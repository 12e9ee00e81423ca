/*
 * Maps inflated data-binding views to binding classes for three layouts, and lists the
 * base-adapters mapper as a dependency. b() turns an R.layout id into a local number 1 to 3
 * through layoutIdMap. It then checks the root view's tag before building DialogAppInfoBinding,
 * DialogAutoCleanToggleBinding or ItemToolBinding. getLayoutId goes the other way, from a tag to
 * an id through LayoutTagMap.keys, and gives 0 for a null or unknown tag.
 */
package com.zenrefen.xbcleaner;

import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.List;

import core.LayoutTagMap;

import databinding.DialogAppInfoBinding;
import databinding.DialogAutoCleanToggleBinding;
import databinding.ItemToolBinding;

public class DataBinderMapperImpl extends DataBinderMapper {
   /**
    * Keys are R.layout ids and values select the switch case in b(), so adding a layout needs an
    * entry here and a matching case there; 3 is only the starting capacity.
    */
   public static final SparseIntArray layoutIdMap = new SparseIntArray(3);

   static {
      layoutIdMap.put(R.layout.dialog_app_info, 1);
      layoutIdMap.put(R.layout.dialog_auto_clean_toggle, 2);
      layoutIdMap.put(R.layout.item_tool, 3);
   }

   @Override
   public final List collectDependencies() {
      ArrayList result = new ArrayList<>(1);
      result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
      return result;
   }

   @Override
   public final ViewDataBinding b(View view, int layoutId) {
      int localizedLayoutId = layoutIdMap.get(layoutId);
      // SparseIntArray.get returns 0 for an absent key, so a layout outside the three gives null
      // rather than an exception.
      if (localizedLayoutId <= 0) {
         return null;
      }
      Object tag = view.getTag();
      if (tag == null) {
         throw new RuntimeException("view must have a tag");
      }

      // Only the tag ending in _0 is accepted for each layout; any other tag on a known layout
      // throws.
      switch(localizedLayoutId) {
         case 1:
            if ("layout/dialog_app_info_0".equals(tag)) {
               return new DialogAppInfoBinding(view);
            }

            throw new IllegalArgumentException("The tag for dialog_app_info is invalid. Received: " + tag);
         case 2:
            if ("layout/dialog_auto_clean_toggle_0".equals(tag)) {
               return new DialogAutoCleanToggleBinding(view);
            }

            throw new IllegalArgumentException("The tag for dialog_auto_clean_toggle is invalid. Received: " + tag);
         case 3:
            if ("layout/item_tool_0".equals(tag)) {
               return new ItemToolBinding(view);
            }

            throw new IllegalArgumentException("The tag for item_tool is invalid. Received: " + tag);
         default:
            return null;
      }
   }

   @Override
   public final int getLayoutId(String tag) {
      int tmp = 0;
      if (tag == null) {
         return 0;
      }

      Integer tmpGet = (Integer) LayoutTagMap.keys.get(tag);
      if (tmpGet != null) {
         tmp = (Integer)tmpGet;
      }

      return tmp;
   }
}
