/*
 * Reads four tamper codes into a private map during collect, and populate copies them into the
 * caller's map, so collect must run first for values to appear. A slot number computed from the
 * tamper info id selects the code read from NativeGatherer and the three module versions read from
 * the input's module registry.
 */
package com.dalsalio.internal.risk.profiling;

import app.strings.StringDecoder;

import com.dalsalio.internal.rl.profiling.HashUtils;
import com.dalsalio.internal.rl.profiling.NativeGatherer;

import java.util.HashMap;
import java.util.Map;

public class TamperCodeCollector
  extends BaseCollector
{
  private final Map<String, String> tamperCodes;
  
  public TamperCodeCollector(long paramLong, boolean paramBoolean1, boolean paramBoolean2)
  {
    super(paramLong, paramBoolean1, paramBoolean2);
    this.tamperCodes = new HashMap();
  }
  
  /**
   * Combines the hash modulo 20 with 21 times the hash modulo 3; a hash of 47 gives 7 + 2 * 21 =
   * 49, and non-negative hashes fall between 0 and 61.
   */
  public int slotFor(String paramString)
  {
    int hash = HashUtils.hash(paramString);
    return hash % 20 + hash % 3 * 21;
  }
  
  @Override
  public BaseCollector.CollectorType getCollectorType()
  {
    return BaseCollector.CollectorType.COLLECTOR_TYPE_TAMPER_CODE;
  }
  
  @Override
  public void collect(CollectorInput paramCollectorInput, Map<String, String> paramMap)
    throws InterruptedException
  {
    // If any of the three inputs is missing, nothing is updated and earlier values stay; the map
    // passed in is never written here.
    if ((paramCollectorInput.getDeviceInfo() != null) && (paramCollectorInput.getModules() != null) && (paramCollectorInput.getTamperInfo() != null))
    {
      int i = slotFor(paramCollectorInput.getTamperInfo().id);
      Map<String, String> localMap = this.tamperCodes;
      ProfileKey localProfileKey = ProfileKey.TAMPER_CODE_BASE_MODULE;
      long l = NativeGatherer.getInstance().getTamperCode(i);
      localMap.put(localProfileKey.getKey(), Long.toString(l));
      localMap = this.tamperCodes;
      localProfileKey = ProfileKey.TAMPER_CODE_AUTH_MODULE;
      // The same slot is used for the native code and all three module lookups.
      l = paramCollectorInput.getModules().getModuleVersion("MODULE_TYPE_AUTHENTICATION", i).longValue();
      localMap.put(localProfileKey.getKey(), Long.toString(l));
      localMap = this.tamperCodes;
      localProfileKey = ProfileKey.TAMPER_CODE_BB_MODULE;
      l = paramCollectorInput.getModules().getModuleVersion(StringDecoder.decodeStringSecure("20032"), i).longValue();
      localMap.put(localProfileKey.getKey(), Long.toString(l));
      localMap = this.tamperCodes;
      localProfileKey = ProfileKey.TAMPER_CODE_DSH_MODULE;
      l = paramCollectorInput.getModules().getModuleVersion("MODULE_TYPE_DEVICE_SECURITY", i).longValue();
      localMap.put(localProfileKey.getKey(), Long.toString(l));
    }
  }
  
  @Override
  public void populate(Map<String, String> paramMap)
  {
    // A null map is ignored; for keys that collect has not stored, get returns null and that null
    // is what is put.
    if (paramMap == null) {
      return;
    }
    Map<String, String> localMap = this.tamperCodes;
    ProfileKey localProfileKey = ProfileKey.TAMPER_CODE_BASE_MODULE;
    paramMap.put(localProfileKey.getKey(), localMap.get(localProfileKey.getKey()));
    localMap = this.tamperCodes;
    localProfileKey = ProfileKey.TAMPER_CODE_AUTH_MODULE;
    paramMap.put(localProfileKey.getKey(), localMap.get(localProfileKey.getKey()));
    localMap = this.tamperCodes;
    localProfileKey = ProfileKey.TAMPER_CODE_BB_MODULE;
    paramMap.put(localProfileKey.getKey(), localMap.get(localProfileKey.getKey()));
    localMap = this.tamperCodes;
    localProfileKey = ProfileKey.TAMPER_CODE_DSH_MODULE;
    paramMap.put(localProfileKey.getKey(), localMap.get(localProfileKey.getKey()));
  }
}
