/*
 * ModeType is a fixed registry of mode types held as static constants, each with a name and a GN
 * flag. Each constructor builds a matching NcModeType and registers the instance by name in an
 * insertion-ordered map. Lookups by name and the full listing both read that map, so the listing
 * follows declaration order. The test-value hooks return null by default, and PTT and
 * BIRD_CARREAU_YASUDA override the maximum one for some parameters.
 */
package com.selrarex.models;

import com.selrarex.wrapper.NcModeType;

import java.util.LinkedHashMap;

/**
 * Defines the mode types used by the C++ library
 */
public class ModeType
{
   /**
    * Must be declared before the constants, because each constructor puts into this map during
    * static initialisation and would hit a null map otherwise.
    */
   private static LinkedHashMap<String, ModeType> MODE_TYPES = new LinkedHashMap<String, ModeType>();

   public final static ModeType DCPP = new ModeType("DCPP", false);
   public final static ModeType GIESEKUS = new ModeType("Giesekus", false);
   /**
    * PTT caps "eps" and "xi" at 1; any other name falls back to null.
    */
   public final static ModeType PTT = new ModeType("PTT", false)
   {
      @Override
      public Double getMaterialParameterMaxTestValue(String parameterName)
      {
         if ("eps".equals(parameterName))
         {
            return 1d;
         }
         else if ("xi".equals(parameterName))
         {
            return 1d;
         }
         return null;
      }
   };
   public final static ModeType MAXWELL = new ModeType("Maxwell", false);
   public final static ModeType WHITE_METZNER = new ModeType("White-Metzner", false);
   public final static ModeType FENE_P = new ModeType("FENE-P", false);
   public final static ModeType CONSTANT_VISCOSITY = new ModeType("Constant viscosity", true);
   public final static ModeType POWER_LAW = new ModeType("Power Law", true);
   /**
    * BIRD_CARREAU_YASUDA caps "n" at 0.5 and "a" at 2; other names give null.
    */
   public final static ModeType BIRD_CARREAU_YASUDA = new ModeType("Bird-Carreau-Yasuda", true)
   {
      @Override
      public Double getMaterialParameterMaxTestValue(String parameterName)
      {
         if ("n".equals(parameterName))
         {
            return 0.5;
         }
         else if ("a".equals(parameterName))
         {
            return 2d;
         }
         return null;
      }
   };
   public final static ModeType BINGHAM = new ModeType("Bingham", true);
   public final static ModeType MODIFIED_BINGHAM = new ModeType("Modified Bingham", true);
   public final static ModeType CROSS = new ModeType("Cross Law", true);
   public final static ModeType MODIFIED_CROSS = new ModeType("Modified Cross Law", true);
   public final static ModeType HERSCHEL_BULKLEY = new ModeType("Herschel-Bulkley Law", true);
   public final static ModeType MODIFIED_HERSCHEL_BULKLEY = new ModeType("Modified Herschel-Bulkley Law", true);
   public final static ModeType LOG_LOG = new ModeType("Log-log Law", true);

   private NcModeType cppModeType;
   private String name;
   private boolean GN;

   /**
    * Matches the exact registered name, so "Cross Law" finds CROSS while "CROSS" gives null.
    */
   public static ModeType getModeType(String name)
   {
      return MODE_TYPES.get(name);
   }

   /**
    * Unlike an enum's valueOf, an unknown name returns null instead of throwing.
    */
   public static ModeType valueOf(String typeString)
   {
      return getModeType(typeString);
   }

   /**
    * Returns a new array of the 16 types in declaration order, from DCPP to LOG_LOG.
    */
   public static ModeType[] getModeTypes()
   {
      return MODE_TYPES.values().toArray(
            new ModeType[MODE_TYPES.size()]);
   }

   /**
    * Registration happens as a side effect, so a later constant with an equal name would replace
    * the earlier one in the map.
    */
   private ModeType(String name, boolean GN)
   {
      this.name = name;
      this.GN = GN;
      this.cppModeType = new NcModeType(this.name, this.GN);
      MODE_TYPES.put(this.name, this);
   }

   public NcModeType getCppModeType()
   {
      return cppModeType;
   }

   public String getName()
   {
      return name;
   }

   public boolean isGN()
   {
      return GN;
   }

   @Override
   public String toString()
   {
      return this.name;
   }

   /**
    * Null means no test bound for that parameter; subclasses override these hooks per parameter
    * name.
    */
   public Double getMaterialParameterMinTestValue(String parameterName)
   {
      return null;
   }

   public Double getMaterialParameterMaxTestValue(String parameterName)
   {
      return null;
   }
}
