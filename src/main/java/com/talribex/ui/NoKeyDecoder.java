package com.talribex.ui;

import com.talribex.common.I18NHelper;
import com.talribex.enums.MessageEntryMethod;
import com.talribex.model.Partition;

import java.util.Map;

/** Dummy decoder for when no key is to be shown;
 * ignores the bytes and returns "". */
public class NoKeyDecoder extends MessageDecoder
{

 /**
  * Not a string decoder; it produces no text for keys.
  */
 @Override
 public boolean isString()
 {
  return false;
 }

 
 @Override
 public String key()
 {
  return "no_key";
 }

 
 @Override
 public MessageEntryMethod getMessageEntryMethod()
 {
  return MessageEntryMethod.UNDEF;
 }

 
 /**
  * Ignores all arguments and always returns an empty string.
  */
 @Override
 public String decode(Partition partition, long offset, byte[] message, Map<String, byte[]> headers)
 {
  return "";
 }
 
 
 @Override
 public String toString()
 {
  return I18NHelper.getUIString("commonui_no_key");
 }
}//class NoKeyDecoder
