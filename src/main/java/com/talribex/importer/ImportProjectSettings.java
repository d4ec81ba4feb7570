/*
 * Holds one saved import setup: destination topic, source directory, key and value patterns with
 * their on/off flags, and the selected partition ids. ImportDialog gets one from
 * ImportSettingsFile.load and builds one from the settings panel for saving.
 */
package com.talribex.importer;

import com.talribex.model.Topic;

import java.util.ArrayList;
import java.util.List;

public class ImportProjectSettings {
   private Topic destinationTopic;
   private String sourceDirectory;
   private boolean importKey;
   private String keyPattern;
   private boolean importValue;
   private String valuePattern;
   /**
    * Starts empty rather than null; the getter returns this list itself and the setter stores the
    * given reference, so changes made by callers reach this object.
    */
   private List<Long> selectedPartitionIds = new ArrayList<>();

   public Topic getDestinationTopic() {
      return destinationTopic;
   }

   public void setDestinationTopic(Topic destinationTopic) {
      this.destinationTopic = destinationTopic;
   }

   public String getSourceDirectory() {
      return sourceDirectory;
   }

   public void setSourceDirectory(String sourceDirectory) {
      this.sourceDirectory = sourceDirectory;
   }

   public boolean isImportKey() {
      return importKey;
   }

   public void setImportKey(boolean importKey) {
      this.importKey = importKey;
   }

   public String getKeyPattern() {
      return keyPattern;
   }

   public void setKeyPattern(String keyPattern) {
      this.keyPattern = keyPattern;
   }

   public boolean isImportValue() {
      return importValue;
   }

   public void setImportValue(boolean importValue) {
      this.importValue = importValue;
   }

   public String getValuePattern() {
      return valuePattern;
   }

   public void setValuePattern(String valuePattern) {
      this.valuePattern = valuePattern;
   }

   public List<Long> getSelectedPartitionIds() {
      return selectedPartitionIds;
   }

   public void setSelectedPartitionIds(List<Long> selectedPartitionIds) {
      this.selectedPartitionIds = selectedPartitionIds;
   }
}
