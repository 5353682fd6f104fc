/*
 * Reads the console's texts from one resource bundle, with or without placeholder arguments.
 */
package com.sun.ut.console;

import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * The console's texts
 */
public class I18N {

  public static final String BUNDLE = "com.sun.ut.console.Resources";

  public static String getResource(String key) 
  {
    // The bundle follows the default locale; a key it lacks throws MissingResourceException.
    return ResourceBundle.getBundle(BUNDLE).getString(key);
  }

  public static String getResource(String key, String[] args) 
  {
    // Entries of args fill the placeholders in order, so args {"alpha"} turns {0} into alpha.
    return MessageFormat.format(getResource(key), (Object[]) args);
  }
}
