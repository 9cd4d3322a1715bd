/*
 * Orders Document objects by title, comparing lowercased titles so case is ignored; other argument
 * types throw ClassCastException.
 */
package sort;

import com.alravio.withu.modules.filepicker.models.Document;

import java.util.Comparator;

public class NameComparator implements Comparator {
   @Override
   public int compare(Object o1,Object o2)
   {
       Document p1=(Document)o1,p2=(Document)o2 ;

       return p1.getTitle().toLowerCase().compareTo(p2.getTitle().toLowerCase());
   }
}
