/*
 * Declares an empty class with no fields, methods or behaviour.
 */
package com.dorrerex.prayer.ui;

public class ListItemCategory {
}
