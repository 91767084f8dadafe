/*
 * Wraps one Setting, which the constructor creates with its default values.
 */
package com.pelvafen.app.model.menu.auth;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="transactionSettings")
public class TransactionSettings
{
  @Element(required = false)
  public Setting setting;
    
  public TransactionSettings()
  {
    setting = new Setting();
  }
    
}
