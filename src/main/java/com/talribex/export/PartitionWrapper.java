/*
 * Pairs a partition id with a mutable included flag that the table edits in place; instances sort
 * by ascending id.
 */
package com.talribex.export;

public class PartitionWrapper implements Comparable<PartitionWrapper> {
	private Long id;
	private Boolean included;

	public PartitionWrapper(Long id, Boolean included) {
		super();
		this.id = id;
		this.included = included;
	}

	public Long getId() {
		return id;
	}
	
	public Boolean getIncluded() {
		return included;
	}

	public void setIncluded(Boolean included) {
		this.included = included;
	}

	@Override
	public int compareTo(PartitionWrapper o) {
		// Throws NullPointerException if either id is null.
		return id.compareTo(o.getId()); 
	}

}
