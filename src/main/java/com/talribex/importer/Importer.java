/*
 * imp runs in phases. It starts the directory reader and polls every 50 ms until the reader
 * finishes, fails or is cancelled, then checks the free message limit when paid features are off.
 * Next it creates one PartitionImporter per selected partition, all sharing the topic connection's
 * producer, starts them, feeds them files and tells them no more will follow. It then polls until
 * all are done, any has failed or cancel is set. Finally it cancels the importers if needed,
 * rethrows the first failure, and otherwise collects the per-partition results.
 */
package com.talribex.importer;

import com.talribex.common.MessageLimitValidator;
import com.talribex.common.ProgressListener;
import com.talribex.export.PartitionWrapper;
import com.talribex.model.Partition;
import com.talribex.model.Topic;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.kafka.clients.producer.KafkaProducer;

/**
 * This class wraps all actions required for the import of data from a folder into one or more Kafka Partitions: It reads the input files and 
 * sends them to Kafka Partitions.
 */
public class Importer {
	private ImportSettings settings;
	
	private ProgressListener 		progressListener;
	private List<PartitionWrapper> 	partitions;
	/**
	 * It is volatile so that cancel() called from another thread is seen by the polling loops in
	 * imp.
	 */
	private volatile boolean 		cancel = false;
	
	private ImportResults importResults; 
	
	public Importer(ImportSettings settings, ProgressListener progressListener, List<PartitionWrapper> partitions){
		this.settings = settings;
		this.progressListener = progressListener;
		this.partitions = partitions;
	}
	
	public void imp() throws Exception{
		Topic topic = settings.getTopic();
		
		List<PartitionImporter> importers = new ArrayList<>();
		
		ImportDirectoryReader importReader = new ImportDirectoryReader(settings);
		
		importResults = new ImportResults(new Date());
		
		//wait until the directory reader is done, fails or the import is cancelled
		importReader.startRunning();
		while (!cancel && !importReader.done() && importReader.getException() == null){
			Thread.sleep(50);
		}
		// On cancel during the reading phase, imp returns with an ImportResults that has a start
		// date but no time taken and no partition results.
		if (cancel){
			importReader.cancel();
			return;
		}
		
		if (null != importReader.getException())
			throw importReader.getException();


		if (!MessageLimitValidator.paidFeaturesAvailable()){
			importReader.validateFreeMessageLimit(partitions);
		}
		
		KafkaProducer<byte[], byte[]> producer = topic.getServerConnection().getProducer();
		
		for (PartitionWrapper wrapper: partitions){
			// The wrapper id is a Long, and it is narrowed to the int partition number used by the
			// topic.
			Partition partition = topic.getPartition(wrapper.getId().intValue());
			importers.add(new PartitionImporter(settings, partition, producer));
		}
		
		for (PartitionImporter importer: importers){
			importer.startRunning();
		}
		importReader.feedFiles(importers);
		
		// Each importer is told that no more files will arrive only after feedFiles has returned.
		for (PartitionImporter importer: importers){
			importer.setMoreFilesComing(false);
		}
		
		boolean allCompleted=false;
		boolean exceptions = false; 
		while ((false == cancel) && (false == allCompleted) && (false == exceptions)){
			allCompleted = allCompleted(importers);
			exceptions = exceptions(importers); 
			Thread.sleep(50);
		}
		
		// The elapsed time counts from the ImportResults start date, so it includes the
		// directory-reading phase.
		importResults.setTimeTaken(System.currentTimeMillis() - importResults.getStart().getTime());
		
		// When one importer fails, every importer is told to cancel, including the ones still
		// running.
		if (cancel || exceptions){
			for (PartitionImporter importer: importers){
				importer.cancel();
			}
		}
		
		// The first failure in list order is thrown, and then no results are collected. After a
		// cancel with no failures, the partial results are still added below.
		for (PartitionImporter importer: importers){
			if (importer.getException() != null)
				throw importer.getException();
		}
		
		for (PartitionImporter importer: importers){
			importResults.getPartitionResults().add(importer.getPartitionResult());
		}
	}
	
	private boolean exceptions(List<PartitionImporter> importers){
		for (PartitionImporter importer: importers){
			if (importer.getException() != null)
				return true;
		} 
		return false;
	}
	
	private boolean allCompleted(List<PartitionImporter> importers){
		for (PartitionImporter importer: importers){
			if (false == importer.done())
				return false;
		}
		return true;
	}

	public ImportResults getResults(){
		return importResults;
	}
	
    public void cancel(){
        cancel = true;
    }

    public void setCancel(boolean cancel){
        this.cancel = cancel;
    }
}
