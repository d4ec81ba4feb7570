/*
 * The kinds of cluster objects that can be compared. Each constant holds three UI string keys, for
 * its tab, category and single-object titles, and the getters look them up through I18NHelper on
 * every call.
 */
package com.talribex.clustercompare;

import com.talribex.common.I18NHelper;

public enum ClusterCompareObjectType
{
   /**
    * In every constant the tab and category keys are identical, so getTabTitle and
    * getCategoryTitle currently return the same text; QUORUM uses one key for all three titles.
    */
   TOPIC("commonui_topics", "commonui_topics", "commonui_topic"),
   CONSUMER("scriptgenerator_tab_consumers", "scriptgenerator_tab_consumers", "commonui_consumer"),
   SHARE_GROUP("commonui_share_groups", "commonui_share_groups", "commonui_share_group"),
   STREAMS_GROUP("commonui_streams_groups", "commonui_streams_groups", "commonui_streams_group"),
   BROKER("commonui_brokers", "commonui_brokers", "commonui_broker"),
   ACL("scriptgenerator_command_list_acls", "scriptgenerator_command_list_acls", "commonui_acl"),
   QUOTA("commonui_quotas", "commonui_quotas", "clusterconfig_object_quota"),
   QUORUM("commonui_quorum", "commonui_quorum", "commonui_quorum");

   private final String tabKey;
   private final String categoryKey;
   private final String objectKey;

   ClusterCompareObjectType(String tabKey, String categoryKey, String objectKey)
   {
      this.tabKey = tabKey;
      this.categoryKey = categoryKey;
      this.objectKey = objectKey;
   }

   public String getTabTitle()
   {
      return I18NHelper.getUIString(tabKey);
   }

   public String getCategoryTitle()
   {
      return I18NHelper.getUIString(categoryKey);
   }

   public String getObjectTitle()
   {
      return I18NHelper.getUIString(objectKey);
   }
}
