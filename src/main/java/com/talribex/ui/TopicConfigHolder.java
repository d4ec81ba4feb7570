package com.talribex.ui;

/**
 * One editable config row (name and value) of a topic being created.
 */
class TopicConfigHolder
{
   /**
    * Name and value are mutable so the configs table can edit the row in place.
    */
   private String name;
   private String value;

   TopicConfigHolder(String name, String value)
   {
      this.name = name;
      this.value = value;
   }

   String getName()
   {
      return name;
   }

   void setName(String name)
   {
      this.name = name;
   }

   String getValue()
   {
      return value;
   }

   void setValue(String value)
   {
      this.value = value;
   }
}
