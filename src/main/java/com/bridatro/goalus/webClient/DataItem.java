/*
 * Tagged holder meant to represent one JSON value: the DataItemValueType tag says whether the item
 * is a string, number (held as int), object, array, boolean or null, and only the field matching
 * the tag is meant to hold data. The isX methods test the tag, and each typed getter checks it
 * first and throws DataItemWrongTypeExeption on a mismatch, so a caller can test with isX to avoid
 * the exception. Objects and arrays hold further DataItems, forming a tree.
 */
package com.bridatro.goalus.webClient;

import java.util.ArrayList;
import java.util.HashMap;

//---------------------------------------------------------
//use this class to represent every json structure
public class DataItem
{
   public enum DataItemValueType
   {
      STRING,
      NUMBER,
      OBJECT,
      ARRAY,
      BOOL,
      NULL
   }
   //-------------------------------------------------------
   public DataItem(String s)
   {
   }
   public DataItem(int n)
   {
   }
   
   public DataItem(Object o)
   {
   }
   
   public DataItem(ArrayList<DataItem> ar)
   {
   }
   
   public DataItem(HashMap<String, DataItem> val)
   {
   }
   
   public DataItem(boolean b)
   {
   }
   //--------------------------------------------------------------------------
   public boolean isString()
   {
      return DataItemValueType.STRING == type;
   }
   public boolean isNumber()
   {
      return DataItemValueType.NUMBER == type;
   }
   public boolean isObject()
   {
      return DataItemValueType.OBJECT == type;
   }
   public boolean isArray()
   {
      return DataItemValueType.ARRAY == type;
   }
   public boolean isBool()
   {
      return DataItemValueType.BOOL == type;
   }
   public boolean isNull()
   {
      return DataItemValueType.NULL == type;
   }
   //-------------------------------------------------------
   public boolean getBool() throws DataItemWrongTypeExeption
   {
      // Every getter uses the same guard: a mismatched tag throws with the actual type in the
      // message, e.g. getBool on a STRING item gives "getBool was called for data item with type -
      // STRING".
      if (DataItemValueType.BOOL != type)
      {
         throw new DataItemWrongTypeExeption("getBool was called for data item with type - " + type.toString());
      }
      return bVal;
   }
   public String getString() throws DataItemWrongTypeExeption
   {
      if (DataItemValueType.STRING != type)
      {
         throw new DataItemWrongTypeExeption("getString was called for data item with type - " + type.toString());
      }
      return sVal;
   }
   public int getNumber() throws DataItemWrongTypeExeption
   {
      if (DataItemValueType.NUMBER != type)
      {
         throw new DataItemWrongTypeExeption("getNumber was called for data item with type - " + type.toString());
      }
      return nVal;
   }
   public ArrayList<DataItem> getArray() throws DataItemWrongTypeExeption
   {
      if (DataItemValueType.ARRAY != type)
      {
         throw new DataItemWrongTypeExeption("getArray was called for data item with type - " + type.toString());
      }
      // The stored list itself is returned, not a copy, so changes made by the caller alter this
      // item.
      return array;
   }
   public HashMap<String, DataItem> getValues() throws DataItemWrongTypeExeption
   {
      if (DataItemValueType.OBJECT != type)
      {
         throw new DataItemWrongTypeExeption("getValues was called for data item with type - " + type.toString());
      }
      return values;
   }
   //------------------------------------------------------
   
   private DataItemValueType type;
   //each type of data item containse one of the following supported objects
   //or can't be object (in case of NULL type we contain no data)
   private boolean bVal;
   private String sVal;
   private int nVal;
   /**
    * Used by OBJECT items: member name to nested item, so objects can nest to any depth.
    */
   private HashMap<String, DataItem> values;
   private ArrayList<DataItem> array;
}
