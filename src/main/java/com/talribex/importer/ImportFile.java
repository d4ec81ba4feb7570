/*
 * Holds an import file's name with its partition and sequence numbers, and orders files by
 * partition first, then sequence.
 */
package com.talribex.importer;

public class ImportFile implements Comparable<ImportFile> {


	private String name;
	private Long partition = -1L;
	private Long sequence = -1L;
	
	public ImportFile(String name, Long partition, Long sequence) {
		this.name = name;
		this.partition = partition;
		this.sequence = sequence;
	}

	public String getName() {
		return name;
	}


	public Long getPartition() {
		return partition;
	}

	public Long getSequence() {
		return sequence;
	}

	
	@Override
	public int compareTo(ImportFile o)
	{
		if (o == this) return 0;
		// A null argument compares as equal instead of throwing.
		if (null == o) return 0;
		
		// Sequence is consulted only on equal partitions, so partition 1, sequence 9 sorts before
		// partition 2, sequence 0.
		int i = this.getPartition().compareTo(o.getPartition());
		if (i != 0) return i;
		
		return this.getSequence().compareTo(o.getSequence());
	}


	@Override
	public String toString()
	{
		return "ImportFile{" + name + ", partition=" + partition + ", sequence=" + sequence + "}";
	}

	
}
