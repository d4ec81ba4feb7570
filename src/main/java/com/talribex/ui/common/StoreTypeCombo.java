package com.talribex.ui.common;

/**
 * Combo for selection of store types
 */
public class StoreTypeCombo extends SoloComboBox<String>
{
  /**
   * Offers the two keystore formats in this order.
   */
  public StoreTypeCombo()
  {
    super();
    this.addItem("JKS");
    this.addItem("PKCS12");
  }
}
