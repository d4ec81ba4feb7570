/*
 * Named table column whose name decides which record field it stands for. The five shared
 * constants cover offset, key, value, timestamp and headers, and toString turns the name into a
 * localized label for display.
 */
package com.talribex.common;

public class Column {
  
  protected static final Column OFFSET = new Column("offset");
  protected static final Column KEY = new Column("key");
  protected static final Column VALUE = new Column("value");
  protected static final Column TIMESTAMP = new Column("timestamp");
  protected static final Column HEADERS = new Column("headers");

  private String name;

  public Column(String name) {
    super();
    this.name = name;
  }

  public String getName() {
    return name;
  }
  
  public boolean isKey() {
    return "key".equals(getName());
  }
  
  public boolean isValue() {
    return "value".equals(getName());
  }
  
  public boolean isOffset() {
    return "offset".equals(getName());
  }
  
  public boolean isTimestamp() {
    return "timestamp".equals(getName());
  }
  
  public boolean isHeaders() {
    return "headers".equals(getName());
  }
  
  
  @Override
  public String toString() {
    // A name matching none of the checks falls through to the commonui_value label, so any custom
    // column displays as the value column.
    if(isKey()) {
      return I18NHelper.getUIString("commonui_key");
    }
    else if(isOffset()) {
      return I18NHelper.getUIString("commonui_offset");
    }
    else if(isTimestamp()) {
      return I18NHelper.getUIString("commonui_timestamp");
    }
    else if(isHeaders()) {
      return I18NHelper.getUIString("commonui_headers");
    }
    else {
      return I18NHelper.getUIString("commonui_value");
    }
  }
}
