/*
 * Finds import files in a source directory on a separate thread and hands them to per-partition
 * importers. startRunning marks the reader as running and starts run, which lists regular files,
 * matches their names against the key and value patterns, checks the counts and sorts both lists.
 * done() and getException() report the outcome instead of throwing. validateFreeMessageLimit and
 * feedFiles then work on the lists that run has filled.
 */
package com.talribex.importer;

import com.talribex.common.I18NHelper;
import com.talribex.common.MessageLimitValidator;
import com.talribex.export.PartitionWrapper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImportDirectoryReader extends Thread implements IImportReader {

	private static Logger LOG = LoggerFactory.getLogger(ImportDirectoryReader.class);

	private volatile boolean running;
	private volatile boolean cancel;
	private String directory;
	private ImportSettings importSettings;
	private Exception ex = null;
	private List<ImportFile> valueFiles = new ArrayList<>();
	private List<ImportFile> keyFiles = new ArrayList<>();
    private Random randomizer = new Random();

	public ImportDirectoryReader(ImportSettings importSettings) {
		this.directory = importSettings.getSourceDirectory();
		this.importSettings = importSettings;
		cancel = false;
		running = false;
	}
	@Override
	public void cancel() {
		cancel = true;
	}

	private boolean importKey() {
		return importSettings.importKey();
	}

	private boolean importValue() {
		return importSettings.importValue();
	}

	/**
	 * Throws when the directory can't be listed or is empty; subdirectories are skipped, and a
	 * name that matches both patterns goes into both lists.
	 */
	private void listFiles() throws Exception {
		File folder = new File(directory);
		String keyPattern = importSettings.getKeyFilePattern();
		String valuePattern = importSettings.getValueFilePattern();
		File[] files = folder.listFiles();
		if (null == files || files.length < 1) {
			throw I18NHelper.createException("importdialog_no_files_in_source");
		}
		for (File file : files) {
			if (false == file.isFile()) {
				continue;
			}
			String name = file.getName();
			if (importKey()) {
				ImportFile importFile = matchesPattern(name, keyPattern);
				if (null != importFile) {
					keyFiles.add(importFile);
				}
			}
			if (importValue()) {
				ImportFile importFile = matchesPattern(name, valuePattern);
				if (null != importFile) {
					valueFiles.add(importFile);
				}
			}
		}
	}

	/**
	 * Any error while matching, such as a digit run too long for a long, is logged and treated as
	 * no match, so that file is skipped.
	 */
	private ImportFile matchesPattern(String fileName, String pattern) {
		try {
			return matchesPatternInt(fileName, pattern);
		} catch (Throwable e) {
			LOG.warn("Error checking filename " + fileName + " against pattern=" + pattern, e);
		}
		return null;
	}

	// Matches the file name against the pattern; #PID# and #SID# (case-insensitive) match
	// a run of digits giving the partition and sequence number
	private ImportFile matchesPatternInt(String fileName, String pattern) {
		int fileInd, patInd;
		fileInd = patInd = 0;
		String pid = "";
		String sid = "";
		// Example: with pattern msg-#PID#-#SID#.json and name msg-03-17.json, msg- matches
		// literally, #PID# collects 03 up to the dash, the dash matches, #SID# collects 17 and
		// .json matches. The result is partition 3 and sequence 17. A # that does not start a
		// token is compared as a literal.
		tokens: while (patInd < pattern.length()) {
			if(fileInd >= fileName.length()) {
				return null;
			}
			char p = pattern.charAt(patInd);
			char n = fileName.charAt(fileInd);
			String remainder = null;
			if (p == '#') {
				remainder = pattern.substring(patInd).toUpperCase();
			}
			// A token must begin with a digit and then takes every following digit, so a literal
			// digit right after a token in the pattern can never match.
			if(null != remainder && (remainder.startsWith("#SID#") || remainder.startsWith("#PID#")) ) {
				boolean partitionToken = remainder.startsWith("#PID#");
				if (false == Character.isDigit(n)) {
					return null;
				}
				patInd += 5;
				// The loop stops one character early at the end of the name. The check below adds
				// and consumes a final digit there, so a pattern may end with a token.
				while (Character.isDigit(n) && fileInd + 1 < fileName.length()) {
					if(partitionToken) {
						pid += n;
					} else {
						sid += n;
					}
					fileInd += 1;
					n = fileName.charAt(fileInd);
				}
				// For pattern k#SID# and name k42, the loop collects 4 and stops at index 2; this
				// check adds 2 and moves fileInd to 3, the length of the name.
				if(fileInd + 1 == fileName.length() && Character.isDigit(n)) {
					if(partitionToken) {
						pid += n;
					} else {
						sid += n;
					}
					fileInd += 1;
				}
				continue tokens;
			}
			if(p != n) {
				return null;
			}
			++patInd;
			++fileInd;
		}
		if(fileInd != fileName.length()) {
			return null;
		}
		// -1 is passed when the pattern has no such token; if a token occurs twice, its digit runs
		// are joined.
		long partition = -1, seq = -1;
		if(pid.length() > 0) {
			partition = Long.parseLong(removeLeadingZeros(pid));
		}
		if(sid.length() > 0) {
			seq = Long.parseLong(removeLeadingZeros(sid));
		}
		return new ImportFile(fileName, partition, seq);
	}

	/**
	 * Strips leading zeros but keeps one digit: 007 becomes 7 and 000 becomes 0.
	 */
	private static String removeLeadingZeros(String s) {
		if (s.length() <= 1) {
			return s;
		}
		while ((s.length() > 1) && (s.charAt(0) == '0')) {
			s = s.substring(1);
		}
		return s;
	}

	public boolean isRunning() {
		return running;
	}

	@Override
	public Exception getException() {
		return ex;
	}

	@Override
	public void startRunning() {
		running = true;
		start();
	}

	@Override
	public boolean done() {
		return cancel ? true : !running;
	}

	@Override
	public void run() {
		try {
			listFiles();
			if(cancel) {
				return;
			}
			if(keyFiles.size() == 0 && valueFiles.size() == 0) {
				throw I18NHelper.createException("importdialog_no_files_found");
			}
			// When both kinds are imported the counts must match, because feedFiles pairs the
			// sorted lists by index.
			if(importKey() && importValue() && keyFiles.size() != valueFiles.size()) {
				throw new Exception(I18NHelper.getUIString("importdirectoryreader_mismatch_key_value_files", keyFiles.size(), valueFiles.size()));
			}
			Collections.sort(keyFiles);
			Collections.sort(valueFiles);
			LOG.info("Files listed, message count=" + valueFiles.size());
		} catch (Exception e) {
			LOG.error("Exception reading files", e);
			e.printStackTrace();
			ex = e;
		}
		running = false;
	}

	/**
	 * Routes each file to the importer of its partition; when both lists are filled, the key file
	 * at index i goes with the value file at i. An error stops the feeding and is stored in ex.
	 */
	public void feedFiles(List<PartitionImporter> importers) {
		Map<Long, PartitionImporter> importerMap = new HashMap<>();
		List<Long> partitions = new ArrayList<>();
		for (PartitionImporter importer : importers) {
			importerMap.put(importer.getPartition().getId(), importer);
		}
		partitions.addAll(importerMap.keySet());
		try {
			if(keyFiles.size() > 0 && valueFiles.size() > 0) {
				for (int i = 0; i < valueFiles.size(); i++) {
					ImportFile keyFile = keyFiles.get(i);
					ImportFile messageFile = valueFiles.get(i);
					PartitionImporter imp = findImporter(messageFile, importerMap, partitions);
					if (null != imp) {
						imp.imp(keyFile, messageFile);
					}
				}
			} else if(valueFiles.size() > 0) {
				for( ImportFile messageFile : valueFiles ) {
					PartitionImporter imp = findImporter(messageFile, importerMap, partitions);
					if (null != imp) {
						imp.imp(null, messageFile);
					}
				}
			} else if(keyFiles.size() > 0) {
				for( ImportFile keyFile : keyFiles ) {
					PartitionImporter imp = findImporter(keyFile, importerMap, partitions);
					if (null != imp) {
						imp.imp(keyFile, null);
					}
				}
			}
		} catch (Exception e) {
			LOG.error("Exception feeding files", e);
			e.printStackTrace();
			ex = e;
		}
	}

	/**
	 * Counts message files per selected partition and checks each count. Files of unselected
	 * partitions are spread by feedFiles, so they are compared against the room that is left.
	 * Example: two selected partitions with 9000 and 10000 files leave 1000, so 1500 unassigned
	 * files trigger the check with 10001.
	 */
	public void validateFreeMessageLimit(List<PartitionWrapper> wrappers) throws Exception {
		Map<Long, Long> counts = new HashMap<>();
		List<Long> selectedPartitions = new ArrayList<>();
		long unassignedCount = 0;
		for (PartitionWrapper wrapper : wrappers) {
			selectedPartitions.add(wrapper.getId());
		}
		for (ImportFile file : getMessageFiles()) {
			Long partition = file.getPartition();
			if (selectedPartitions.contains(partition)) {
				counts.put(partition, counts.getOrDefault(partition, 0L) + 1L);
			} else {
				++unassignedCount;
			}
		}
		for (Long count : counts.values()) {
			MessageLimitValidator.validateFreeMessageLimit(count);
		}
		// Files without a selected partition are spread randomly; fail if they can't fit anywhere
		if (unassignedCount > remainingFreeMessageCapacity(selectedPartitions, counts)) {
			MessageLimitValidator.validateFreeMessageLimit(10001L);
		}
	}

	private List<ImportFile> getMessageFiles() {
		if (valueFiles.size() > 0) {
			return valueFiles;
		} else {
			return keyFiles;
		}
	}

	private long remainingFreeMessageCapacity(List<Long> selectedPartitions, Map<Long, Long> counts) {
		long ret = 0L;
		for (Long partition : selectedPartitions) {
			ret += Math.max(0L, 10000L - counts.getOrDefault(partition, 0L));
		}
		return ret;
	}

	/**
	 * A file whose partition has no importer goes to a random one; with no importers, nextInt(0)
	 * throws IllegalArgumentException, which feedFiles stores in ex.
	 */
	private PartitionImporter findImporter(ImportFile file, Map<Long, PartitionImporter> importerMap, List<Long> partitions) {
		if (importerMap.containsKey(file.getPartition())) {
			return importerMap.get(file.getPartition());
		}
		int random = randomizer.nextInt(partitions.size());
		return importerMap.get(partitions.get(random));
	}
}
