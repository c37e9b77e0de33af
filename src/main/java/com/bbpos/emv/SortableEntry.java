/*
 * Node with optional children, ordered case-insensitively by name alone; compareTo casts its
 * argument, so any non-SortableEntry argument throws ClassCastException.
 */
package com.bbpos.emv;

import java.util.List;

final class SortableEntry implements Comparable {
   public List<SortableEntry> children;
   public String code;
   public String alias;
   public boolean hidden;
   public String name;

   @Override
   public final int compareTo(Object another) {
      return this.name.compareToIgnoreCase(((SortableEntry) another).name);
   }
}
