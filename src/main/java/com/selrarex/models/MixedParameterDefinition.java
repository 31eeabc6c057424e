/*
 * Each constant links a display label to a key and a value type for NcMixedParameters, and that
 * type alone picks which typed call is used. getValue reads a value from an NcMixedParameters,
 * setValue writes one, and toValue parses text into the same boxed type, so a parsed string can be
 * passed straight to setValue. find maps a key, or its textual form, back to its constant.
 */
package com.selrarex.models;

import com.selrarex.wrapper.NcMixedParameterKey;
import com.selrarex.wrapper.NcMixedParameterType;
import com.selrarex.wrapper.NcMixedParameters;

import org.apache.log4j.Logger;

public enum MixedParameterDefinition
{
   /**
    * find scans constants in this order and returns the first whose key matches, so each key
    * should appear on one constant only.
    */
   X0("x0", NcMixedParameterKey.x0, NcMixedParameterType.DOUBLE),
   XF("xf", NcMixedParameterKey.xf, NcMixedParameterType.DOUBLE),
   NBR_PTS("Nbr. Points", NcMixedParameterKey.NbrPts, NcMixedParameterType.INTEGER),
   SCALE("Scale Type", NcMixedParameterKey.Scale, NcMixedParameterType.STRING),
   XLABEL("XLabel", NcMixedParameterKey.XLabel, NcMixedParameterType.STRING),
   YLABEL("YLabel", NcMixedParameterKey.YLabel, NcMixedParameterType.STRING);

   protected static Logger log = Logger
         .getLogger(MixedParameterDefinition.class);

   private String label;
   private NcMixedParameterKey key;
   private NcMixedParameterType type;

   private MixedParameterDefinition(String label, NcMixedParameterKey key, NcMixedParameterType type)
   {
      this.label = label;
      this.key = key;
      this.type = type;
   }

   public String getLabel()
   {
      return label;
   }

   public NcMixedParameterKey getKey()
   {
      return key;
   }

   public NcMixedParameterType getType()
   {
      return type;
   }

   /**
    * The type selects the typed getter, so NBR_PTS (INTEGER) goes through getInt and comes back as
    * a boxed Integer; a type outside the three handled ones throws RuntimeException.
    */
   public Object getValue(NcMixedParameters mp)
   {
      if (type.equals(NcMixedParameterType.STRING))
      {
         return mp.getString(key);
      } else if (type.equals(NcMixedParameterType.DOUBLE))
      {
         return mp.getDouble(key);
      } else if (type.equals(NcMixedParameterType.INTEGER))
      {
         return mp.getInt(key);
      } else
      {
         throw new RuntimeException("Type " + type + " not yet implemented for getValue");
      }
   }

   /**
    * DOUBLE and INTEGER need a Number, or the cast throws ClassCastException; INTEGER truncates
    * through intValue, so 12.7 is stored as 12; STRING accepts any object through toString; a null
    * value throws NullPointerException in every branch.
    */
   void setValue(NcMixedParameters mp, Object value)
   {
      if (type.equals(NcMixedParameterType.STRING))
      {
         mp.set(key, value.toString());
      } else if (type.equals(NcMixedParameterType.DOUBLE))
      {
         mp.set(key, ((Number) value).doubleValue());
      } else if (type.equals(NcMixedParameterType.INTEGER))
      {
         mp.set(key, ((Number) value).intValue());
      } else
      {
         throw new RuntimeException("Type " + type + " not yet implemented for setValue");
      }
   }

   /**
    * Find the mpd for a given key
    * 
    * @param key the key
    * @return the mpd
    */
   public static MixedParameterDefinition find(NcMixedParameterKey key)
   {
      // Keys are compared by identity; a null or unmatched key leaves the loop and ends in the
      // RuntimeException below.
      for (MixedParameterDefinition mpd : MixedParameterDefinition.values())
      {
         if (key == mpd.key)
         {
            return mpd;
         }
      }

      throw new RuntimeException("valueOf " + key + " not found");
   }

   /**
    * Find the mpd for a given key string
    * 
    * @param string the string
    * @return the mpd
    */
   public static MixedParameterDefinition find(String string)
   {
      // The text becomes a key before the scan, so it is matched against key names and not against
      // display labels such as "Nbr. Points".
      return find(NcMixedParameterKey.valueOf(string));
   }

   /**
    * Parsing follows the type: "2.5" gives 2.5 for X0, but the same text for NBR_PTS makes
    * Integer.valueOf throw NumberFormatException; STRING returns the text unchanged.
    */
   public Object toValue(String valueString)
   {
      if (type.equals(NcMixedParameterType.STRING))
      {
         return valueString;
      } else if (type.equals(NcMixedParameterType.DOUBLE))
      {
         return Double.valueOf(valueString);
      } else if (type.equals(NcMixedParameterType.INTEGER))
      {
         return Integer.valueOf(valueString);
      } else
      {
         throw new RuntimeException("Type " + type + " not yet implemented for toValue");
      }
   }

   @Override
   public String toString()
   {
      // Returns the key's name rather than the display label.
      return key.name();
   }
}
