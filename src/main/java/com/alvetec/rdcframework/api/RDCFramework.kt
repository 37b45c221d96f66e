/*
 * Lets a host app configure a remote deposit capture feature and get the fragment that shows it.
 * Each setting is written into shared singletons: DepositModel for behaviour, accounts and the key
 * store, and UISchema for appearance. getRDCFragment applies the bearer token, settings, UI schema
 * and accounts in that order, then returns a new DepositFragment. Each step has a typed form and a
 * deprecated JSONObject form that reads the same values by key. Most steps catch and print their
 * own exceptions, so a failure leaves the values already set in place and the caller still gets a
 * result.
 */
package com.alvetec.rdcframework.api

import android.content.Context
import android.graphics.Bitmap
import android.util.Log
import android.widget.ArrayAdapter
import androidx.fragment.app.Fragment
import app.strings.StringUtil2
import com.alvetec.rdcframework.activities.DepositFragment
import com.alvetec.rdcframework.model.DepositModel
import com.alvetec.rdcframework.model.RDCDatabase
import com.alvetec.rdcframework.network.NetworkQueue
import com.alvetec.rdcframework.views.UISchema
import java.util.Date
import org.json.JSONObject

/**
 * A Kotlin object, so there is one instance and no constructor. It keeps no fields of its own:
 * every call reads or writes the DepositModel or UISchema shared instances, or SharedPreferences.
 */
object RDCFramework {
  /**
   * Clears the RDC user deposit account list
   */
  fun clearAccounts() {
    // Unlike most methods here, this does not call setApplicationContext first. It uses whatever
    // sharedInstance returns.
    val rdcModel = DepositModel.sharedInstance()
    rdcModel.deleteDepositAccounts()
  }

  /**
   * Deletes and resets everything
   */
  fun deleteAll(context: Context?) {
    // The !! throws a NullPointerException for a null context before anything is deleted. Nothing
    // in this method catches it.
    DepositModel.setApplicationContext(context!!)
    val rdcModel = DepositModel.sharedInstance()
    rdcModel.deleteAll()
  }

  /**
   * Used to delete a client value stored in the keychain for the specified key.
   *
   * - parameter key: The key whose value you wish to delete
   */
  fun deleteKeychain(key: String) {
    val rdcModel = DepositModel.sharedInstance()
    // Passes straight through to keyStore. None of the keychain methods here check or change the
    // key or value.
    rdcModel.keyStore.deletePreference(key)
  }

  /**
   * Used to get a client value stored in the keychain for the specified key.
   *
   * - parameter key: The key whose value you wish to access
   *
   * - returns: The value of the preference or null if the preference is not set.
   */
  fun getKeychain(key: String): String? {
    val rdcModel = DepositModel.sharedInstance()
    return rdcModel.keyStore.getPreference(key)
  }

  /**
   * The return type is non-nullable, so an unset key cannot come back as null from here. What an
   * unset key yields is up to keyStore.getPreferenceData.
   */
  fun getKeychainData(key: String): ByteArray {
    val rdcModel = DepositModel.sharedInstance()
    return rdcModel.keyStore.getPreferenceData(key)
  }

  /**
   * Configures RDCFramework and creates the fragment that is the entry point for the RDC interface.
   *
   * - parameter parameters: The parameters used to customize RDCFramework
   *
   * - returns: The fragment to use as the entry point for the RDC activities.
   */
  fun getRDCFragment(context: Context, parameters: RDCParameters): Fragment {
    // The context is set before sharedInstance is fetched, so every later call in this method runs
    // with it in place.
    DepositModel.setApplicationContext(context)

    val rdcModel = DepositModel.sharedInstance()
    val rdcShema = UISchema.sharedInstance()

    try {
      // The token goes first, then setRDCSettings. That call sets debugMode, which is read below,
      // and autoSelectAccount, which setAccounts reads, so it must run before both.
      rdcModel.setBearerToken(parameters.bearerToken)
      // setRDCSettings has its own try/catch, so its failures are printed there and do not skip
      // the UI and account steps below.
      setRDCSettings(context, parameters.rdcSettings)

      //UI
      rdcShema.showAnimations = parameters.uiSchema.showAnimations
      // These flags, the logo, the regulatory image fields and the button callback are copied
      // without a null check. Whatever parameters.uiSchema holds replaces the previous UISchema
      // value.
      rdcShema.showColorThumbs = parameters.uiSchema.showColorThumbs
      rdcShema.showButtonImages = parameters.uiSchema.showButtonImages

      rdcShema.showDividers = parameters.uiSchema.showDividers

      rdcShema.bitmapLogo = parameters.uiSchema.imageLogo
      rdcShema.imageRegulatoryResourceId = parameters.uiSchema.imageRegulatoryResourceId
      rdcShema.imageRegulatoryContentDescription = parameters.uiSchema.imageRegulatoryContentDescription
      rdcShema.materialButtonStyleCallback = parameters.uiSchema.materialButtonStyleCallback

      // Resource ids are copied only when non-null. A null leaves the UISchema value from any
      // earlier call, because UISchema is a shared instance that outlives this method.
      parameters.uiSchema.themeResourceId?.let { rdcShema.themeResourceId = it }
      parameters.uiSchema.colorPrimaryResourceId?.let { rdcShema.colorPrimaryResourceId = it }
      parameters.uiSchema.colorPrimaryDarkResourceId?.let { rdcShema.colorPrimaryDarkResourceId = it }
      parameters.uiSchema.colorAccentResourceId?.let { rdcShema.colorAccentResourceId = it }
      parameters.uiSchema.colorOnPrimaryResourceId?.let { rdcShema.colorOnPrimaryResourceId = it }
      parameters.uiSchema.colorBackgroundSecondaryResourceId?.let { rdcShema.colorBackgroundSecondaryResourceId = it }
      parameters.uiSchema.colorTextPrimaryResourceId?.let { rdcShema.colorTextPrimaryResourceId = it }
      parameters.uiSchema.colorTextSecondaryResourceId?.let { rdcShema.colorTextSecondaryResourceId = it }
      parameters.uiSchema.colorTextLinkResourceId?.let { rdcShema.colorTextLinkResourceId = it }
      parameters.uiSchema.colorBarLabelResourceId?.let { rdcShema.colorBarLabelResourceId = it }
      parameters.uiSchema.colorBarButtonResourceId?.let { rdcShema.colorBarButtonResourceId = it }
      parameters.uiSchema.colorSectionHeaderLabelResourceId?.let { rdcShema.colorSectionHeaderLabelResourceId = it }
      parameters.uiSchema.colorSectionHeaderBackgroundResourceId?.let { rdcShema.colorSectionHeaderBackgroundResourceId = it }
      parameters.uiSchema.colorValueResourceId?.let { rdcShema.colorValueResourceId = it }
      parameters.uiSchema.colorErrorResourceId?.let { rdcShema.colorErrorResourceId = it }
      parameters.uiSchema.colorWarningResourceId?.let { rdcShema.colorWarningResourceId = it }
      parameters.uiSchema.colorSuccessResourceId?.let { rdcShema.colorSuccessResourceId = it }
      parameters.uiSchema.colorBadgeBackgroundResourceId?.let { rdcShema.colorBadgeBackgroundResourceId = it }
      parameters.uiSchema.colorBadgeTextResourceId?.let { rdcShema.colorBadgeTextResourceId = it }
      parameters.uiSchema.colorPopoverTintResourceId?.let { rdcShema.colorPopoverTintResourceId = it }
      parameters.uiSchema.colorPopoverButtonTintResourceId?.let { rdcShema.colorPopoverButtonTintResourceId = it }
      parameters.uiSchema.colorPopoverLabelTintResourceId?.let { rdcShema.colorPopoverLabelTintResourceId = it }

      parameters.uiSchema.colorPrimary?.let {
        rdcShema.colorPrimary = it
        rdcShema.colorPrimaryResourceId = 0
      }
      parameters.uiSchema.colorPrimaryDark?.let {
        rdcShema.colorPrimaryDark = it
        rdcShema.colorPrimaryDarkResourceId = 0
      }
      parameters.uiSchema.colorAccent?.let {
        rdcShema.colorAccent = it
        rdcShema.colorAccentResourceId = 0
      }
      parameters.uiSchema.colorOnPrimary?.let {
        rdcShema.colorOnPrimary = it
        rdcShema.colorOnPrimaryResourceId = 0
      }
      parameters.uiSchema.colorBackgroundSecondary?.let {
        rdcShema.colorBackgroundSecondary = it
        rdcShema.colorBackgroundSecondaryResourceId = 0
      }
      parameters.uiSchema.colorTextPrimary?.let {
        rdcShema.colorTextPrimary = it
        rdcShema.colorTextPrimaryResourceId = 0
      }
      parameters.uiSchema.colorTextSecondary?.let {
        rdcShema.colorTextSecondary = it
        rdcShema.colorTextSecondaryResourceId = 0
      }
      parameters.uiSchema.colorOnPrimary?.let {
        rdcShema.colorOnPrimary = it
        rdcShema.colorOnPrimaryResourceId = 0
      }
      parameters.uiSchema.colorTextLink?.let {
        rdcShema.colorTextLink = it
        rdcShema.colorTextLinkResourceId = 0
      }
      parameters.uiSchema.colorBarLabel?.let {
        rdcShema.colorBarLabel = it
        rdcShema.colorBarLabelResourceId = 0
      }
      parameters.uiSchema.colorBarButton?.let {
        rdcShema.colorBarButton = it
        rdcShema.colorBarButtonResourceId = 0
      }
      parameters.uiSchema.colorSectionHeaderLabel?.let {
        rdcShema.colorSectionHeaderLabel = it
        rdcShema.colorSectionHeaderLabelResourceId = 0
      }
      parameters.uiSchema.colorSectionHeaderBackground?.let {
        rdcShema.colorSectionHeaderBackground = it
        rdcShema.colorSectionHeaderBackgroundResourceId = 0
      }
      parameters.uiSchema.colorValue?.let {
        rdcShema.colorValue = it
        rdcShema.colorValueResourceId = 0
      }
      parameters.uiSchema.colorError?.let {
        rdcShema.colorError = it
        rdcShema.colorErrorResourceId = 0
      }
      parameters.uiSchema.colorError?.let {
        rdcShema.colorError = it
        rdcShema.colorErrorResourceId = 0
      }
      parameters.uiSchema.colorWarning?.let {
        rdcShema.colorWarning = it
        rdcShema.colorWarningResourceId = 0
      }
      parameters.uiSchema.colorSuccess?.let {
        rdcShema.colorSuccess = it
        rdcShema.colorSuccessResourceId = 0
      }
      parameters.uiSchema.colorBadgeBackground?.let {
        rdcShema.colorBadgeBackground = it
        rdcShema.colorBadgeBackgroundResourceId = 0
      }
      parameters.uiSchema.colorBadgeText?.let {
        rdcShema.colorBadgeText = it
        rdcShema.colorBadgeTextResourceId = 0
      }
      parameters.uiSchema.colorPopoverTint?.let {
        rdcShema.colorPopoverTint = it
        rdcShema.colorPopoverTintResourceId = 0
      }
      parameters.uiSchema.colorPopoverButtonTint?.let {
        rdcShema.colorPopoverButtonTint = it
        rdcShema.colorPopoverButtonTintResourceId = 0
      }
      parameters.uiSchema.colorPopoverLabelTint?.let {
        rdcShema.colorPopoverLabelTint = it
        rdcShema.colorPopoverLabelTintResourceId = 0
      }

      // Fonts are copied without a null check, so they always replace the previous UISchema fonts.
      rdcShema.fontBody = parameters.uiSchema.fontBody
      rdcShema.fontCaption = parameters.uiSchema.fontCaption
      rdcShema.fontSectionHeader = parameters.uiSchema.fontSectionHeader
      rdcShema.fontButton = parameters.uiSchema.fontButton

      // Runs after setRDCSettings, so the autoSelectAccount value it reads is the one just applied
      // from parameters.rdcSettings.
      setAccounts(context, parameters.depositAccounts, parameters.selectedAccount)

      if(rdcModel.debugMode){
          // Logged only in debug mode. trimIndent applies to the whole joined string, prefix
          // included.
          Log.d("RDCFramework", (StringUtil2.decodeStringSecure("17855") + parameters.debugDescription()).trimIndent())
      }

    } catch (e: Exception) {
      // Any exception stops the remaining assignments but keeps those already made, and execution
      // falls through to return a fragment anyway.
      e.printStackTrace()
    }
    // A new fragment is created on every call and is given no arguments. Whatever it needs must
    // come from the shared model and schema configured above.
    return DepositFragment()
  }

  @Deprecated("Use getRDCFragment(context: Context, parms: RDCParameters) instead")
  fun getRDCFragment(context: Context, parms: JSONObject): Fragment {
    DepositModel.setApplicationContext(context)

    val rdcModel = DepositModel.sharedInstance()
    val rdcShema = UISchema.sharedInstance()
    try {

      // The settings object is optional. The UI object on the next line is not: org.json
      // getJSONObject throws when the key is missing, which jumps to the catch and skips all UI
      // and account settings.
      if(parms.has("rdcSettings")){
        setRDCSettings(context, parms.getJSONObject("rdcSettings"))
      }

      //UI
      val uiSchema = parms.getJSONObject(StringUtil2.decodeStringSecure("17867"))

      //resources
      if(uiSchema.has(StringUtil2.decodeStringSecure("17865"))){rdcShema.showAnimations = uiSchema.getBoolean(StringUtil2.decodeStringSecure("17865"))}
      // Each key is optional here. An absent key leaves the UISchema value from earlier calls.
      if(uiSchema.has("showColorThumbs")){rdcShema.showColorThumbs = uiSchema.getBoolean("showColorThumbs")}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17864"))){rdcShema.showEdgeInstructions = uiSchema.getBoolean(StringUtil2.decodeStringSecure("17864"))}
      // The value must already be a Bitmap object inside the JSONObject. JSON parsed from text
      // cannot hold one, so only objects built in code with put pass this cast. Anything else
      // throws a ClassCastException, which is caught below.
      if(uiSchema.has("imageLogo")){rdcShema.bitmapLogo = uiSchema.get("imageLogo") as Bitmap}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17863"))){rdcShema.themeResourceId = uiSchema.getInt(StringUtil2.decodeStringSecure("17863"))}

      //Colors
      if(uiSchema.has("colorPrimaryResourceId")){rdcShema.colorPrimaryResourceId = uiSchema.getInt("colorPrimaryResourceId")}
      // org.json getInt accepts numbers and numeric strings. Any other value throws a
      // JSONException, which ends the method at the catch.
      if(uiSchema.has(StringUtil2.decodeStringSecure("17862"))){rdcShema.colorPrimaryDarkResourceId = uiSchema.getInt(StringUtil2.decodeStringSecure("17862"))}
      if(uiSchema.has("colorAccentResourceId")){rdcShema.colorAccentResourceId = uiSchema.getInt("colorAccentResourceId")}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17861"))){rdcShema.colorOnPrimaryResourceId = uiSchema.getInt(StringUtil2.decodeStringSecure("17861"))}
      if(uiSchema.has("colorBackgroundSecondaryResourceId")){rdcShema.colorBackgroundSecondaryResourceId = uiSchema.getInt("colorBackgroundSecondaryResourceId")}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17860"))){rdcShema.colorTextPrimaryResourceId = uiSchema.getInt(StringUtil2.decodeStringSecure("17860"))}
      if(uiSchema.has("colorTextSecondaryResourceId")){rdcShema.colorTextSecondaryResourceId = uiSchema.getInt("colorTextSecondaryResourceId")}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17859"))){rdcShema.colorTextLinkResourceId = uiSchema.getInt(StringUtil2.decodeStringSecure("17859"))}
      if(uiSchema.has("colorBarLabelResourceId")){rdcShema.colorBarLabelResourceId = uiSchema.getInt("colorBarLabelResourceId")}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17858"))){rdcShema.colorBarButtonResourceId = uiSchema.getInt(StringUtil2.decodeStringSecure("17858"))}
      if(uiSchema.has("colorSectionHeaderLabelResourceId")){rdcShema.colorSectionHeaderLabelResourceId = uiSchema.getInt("colorSectionHeaderLabelResourceId")}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17857"))){rdcShema.colorSectionHeaderBackgroundResourceId = uiSchema.getInt(StringUtil2.decodeStringSecure("17857"))}
      if(uiSchema.has("colorValueResourceId")){rdcShema.colorValueResourceId = uiSchema.getInt("colorValueResourceId")}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17856"))){rdcShema.colorErrorResourceId = uiSchema.getInt(StringUtil2.decodeStringSecure("17856"))}
      if(uiSchema.has("colorWarningResourceId")){rdcShema.colorWarningResourceId = uiSchema.getInt("colorWarningResourceId")}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17868"))){rdcShema.colorSuccessResourceId = uiSchema.getInt("colorSuccessResourceId")}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17869"))){rdcShema.colorBadgeBackgroundResourceId = uiSchema.getInt("colorBadgeBackgroundResourceId")}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17870"))){rdcShema.colorBadgeTextResourceId = uiSchema.getInt("colorBadgeTextResourceId")}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17871"))){rdcShema.colorPopoverTintResourceId = uiSchema.getInt("colorPopoverTintResourceId")}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17872"))){rdcShema.colorPopoverButtonTintResourceId = uiSchema.getInt("colorPopoverButtonTintResourceId")}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17873"))){rdcShema.colorPopoverLabelTintResourceId = uiSchema.getInt("colorPopoverLabelTintResourceId")}

      // These run after the resource id lines, so a colour value overrides a resource id given in
      // the same object by resetting that id to 0.
      if(uiSchema.has(StringUtil2.decodeStringSecure("17874"))){rdcShema.colorPrimary = uiSchema.getInt("colorPrimary"); rdcShema.colorPrimaryResourceId=0 }
      if(uiSchema.has(StringUtil2.decodeStringSecure("17875"))){rdcShema.colorPrimaryDark = uiSchema.getInt("colorPrimaryDark"); rdcShema.colorPrimaryDarkResourceId=0}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17876"))){rdcShema.colorAccent = uiSchema.getInt("colorAccent"); rdcShema.colorAccentResourceId=0}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17877"))){rdcShema.colorOnPrimary = uiSchema.getInt("colorOnPrimary"); rdcShema.colorOnPrimaryResourceId=0}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17878"))){rdcShema.colorBackgroundSecondary = uiSchema.getInt("colorBackgroundSecondary"); rdcShema.colorBackgroundSecondaryResourceId=0}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17879"))){rdcShema.colorTextPrimary = uiSchema.getInt("colorTextPrimary"); rdcShema.colorTextPrimaryResourceId=0}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17880"))){rdcShema.colorTextSecondary = uiSchema.getInt("colorTextSecondary"); rdcShema.colorTextSecondaryResourceId=0}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17881"))){rdcShema.colorTextLink = uiSchema.getInt("colorTextLink"); rdcShema.colorTextLinkResourceId=0}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17882"))){rdcShema.colorBarLabel = uiSchema.getInt("colorBarLabel"); rdcShema.colorBarLabelResourceId=0}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17883"))){rdcShema.colorBarButton = uiSchema.getInt("colorBarButton"); rdcShema.colorBarButtonResourceId=0}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17884"))){rdcShema.colorSectionHeaderLabel = uiSchema.getInt("colorSectionHeaderLabel"); rdcShema.colorSectionHeaderLabelResourceId=0}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17885"))){rdcShema.colorSectionHeaderBackground = uiSchema.getInt("colorSectionHeaderBackground"); rdcShema.colorSectionHeaderBackgroundResourceId=0}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17886"))){rdcShema.colorValue = uiSchema.getInt("colorValue"); rdcShema.colorValueResourceId=0}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17887"))){rdcShema.colorError = uiSchema.getInt("colorError"); rdcShema.colorErrorResourceId=0}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17888"))){rdcShema.colorWarning = uiSchema.getInt("colorWarning"); rdcShema.colorWarningResourceId=0}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17889"))){rdcShema.colorSuccess = uiSchema.getInt("colorSuccess"); rdcShema.colorSuccessResourceId=0}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17890"))){rdcShema.colorBadgeBackground = uiSchema.getInt("colorBadgeBackground"); rdcShema.colorBadgeBackgroundResourceId=0}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17891"))){rdcShema.colorBadgeText = uiSchema.getInt("colorBadgeText"); rdcShema.colorBadgeTextResourceId=0}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17892"))){rdcShema.colorPopoverTint = uiSchema.getInt("colorPopoverTint"); rdcShema.colorPopoverTintResourceId = 0}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17893"))){rdcShema.colorPopoverButtonTint = uiSchema.getInt("colorPopoverButtonTint"); rdcShema.colorPopoverButtonTintResourceId = 0}
      if(uiSchema.has(StringUtil2.decodeStringSecure("17894"))){rdcShema.colorPopoverLabelTint = uiSchema.getInt("colorPopoverLabelTint"); rdcShema.colorPopoverLabelTintResourceId = 0 }

      //account
      if(parms.has(StringUtil2.decodeStringSecure("17895"))){
          // Accounts change only when this key is present. Otherwise the existing account list and
          // selection stay as they are.
          setAccounts(context, parms.getJSONObject("accountSettings"))
      }

      if(rdcModel.debugMode){
        // toString(4) pretty-prints the whole parameter object with four spaces of indentation.
        Log.d(StringUtil2.decodeStringSecure("17896"), String.format("RDCFramework getRDCFragment %s", parms.toString(4)))
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
    return DepositFragment()
  }

  /**
   * Used to get the registration status of RDCFramework.
   *
   * - returns: returns the current status
   */

  fun getRegistrationStatus(context: Context): DepositModel.RDCRegistrationStatus {
    // The context is set before the model is read, so this can be called before getRDCFragment.
    DepositModel.setApplicationContext(context)

    val rdcModel = DepositModel.sharedInstance()
    return rdcModel.registrationStatus
  }

  /**
   * Used to get the current version of RDCFramework.
   */
  val version: String
    get() = StringUtil2.decodeStringSecure("17898")

  /**
   * Releases the network queue, the deposit model and the database.
   */
  fun releaseAll() {
    // Releases three shared components in a fixed order: network queue, then deposit model, then
    // database.
    NetworkQueue.release()
    DepositModel.release()
    RDCDatabase.release()
  }

  /**
   * Removes the stored deposit preferences, such as the flags that tell the framework when to show specific instructions.
   */
  fun reset( context: Context ){
    DepositModel.setApplicationContext(context)
    // Works on a private preferences file whose name comes from decodeStringSecure. Removing a key
    // that is not stored has no effect.
    val pref = context.getSharedPreferences(StringUtil2.decodeStringSecure("17899"), Context.MODE_PRIVATE)
    val editor = pref.edit()
    editor.remove("settings.deposit.showFrontInstruction")
    editor.remove(StringUtil2.decodeStringSecure("17901"))
    editor.remove("settings.deposit.showFrontTooltip")
    editor.remove(StringUtil2.decodeStringSecure("17902"))
    editor.remove("settings.deposit.showAddItemTooltip")
    editor.remove(StringUtil2.decodeStringSecure("17903"))
    editor.remove("settings.deposit.cameraMode")
    // apply writes the removals asynchronously and reports no errors, unlike commit.
    editor.apply()

  }

  /**
   * Sets the deposit account list.
   *
   * - parameter accounts: The deposit accounts
   * - parameter selectedAccount: The index of the account to select, or -1 to select the last used account
   *   when auto selection is enabled
   */
  fun setAccounts(context: Context, accounts: ArrayList<RDCDepositAccount>, selectedAccount:Int) {
    DepositModel.setApplicationContext(context)

    val rdcModel = DepositModel.sharedInstance()

    try {
      // The flag is true only for a non-empty list. An empty list still clears the stored accounts
      // below.
      rdcModel.setDepositAccountsSet(accounts.size > 0)
      // There are valid RDC User Account passed in. Replace it with existing.
      rdcModel.deleteDepositAccounts()
      // The old accounts are deleted first, so the new list replaces them rather than being merged
      // in.
      rdcModel.setDepositAccounts(accounts)

      //Set the index from the deposit call
      var index = selectedAccount
      //Set the index from the previous collected value
      if ( index == -1 && rdcModel.autoSelectAccount) {
        // Runs when the caller passed -1 and auto selection is on. It takes the first entry whose
        // account equals the stored last account. For example, a stored value of "222" with
        // accounts ["111", "222"] gives index 1. If no entry matches, the index stays -1.
        val lastAccount = rdcModel.keyStore.getPreference(StringUtil2.decodeStringSecure("17905")) //get the last account set
        if (lastAccount != null) {
          // A null list value is treated as empty, so the loop does nothing.
          val list = rdcModel.getDepositAccounts().value ?: ArrayList()
          for( i in list.indices ){ //find the last selected account
            if( lastAccount == list[i].account ){ //found
              index = i
              break
            }
          }
        }
      }

      // Only non-negative indexes are stored, without a check against the list size. A -1 that
      // found no match leaves the model's previous index in place.
      if (index >= 0) { rdcModel.setSelectedAccountIndex(index) }

      // Reads back the model's index. A null value becomes 0, which skips the fallback below.
      index = rdcModel.getSelectedAccountIndex().value ?: 0

      // Fallback for a negative index. A single account is always selected. With several accounts,
      // the first is selected only when auto selection is on. For example, three accounts, auto
      // selection off and an index of -1 leave nothing selected.
      if (index < 0 ) {//there is only one account in that list then set that as a default.
        if(rdcModel.getDepositAccounts().value?.size==1){
          rdcModel.setSelectedAccountIndex(0)
        } else if( (rdcModel.getDepositAccounts().value?.size ?: 0) > 0 && rdcModel.autoSelectAccount){
          rdcModel.setSelectedAccountIndex(0)
        }
      }

    }  catch (e: Exception) {
      // Failures are printed only. Account deletion or replacement already done is kept.
      e.printStackTrace()
    }
  }

  @Deprecated("Use setAccounts(context: Context, accounts: ArrayList<RDCDepositAccount>, selectedAccount: Int) instead")
  fun setAccounts(context: Context, accountSettings: JSONObject) {
    DepositModel.setApplicationContext(context)

    val rdcModel = DepositModel.sharedInstance()

    try {
      if( rdcModel.debugMode){
        // Debug-only log of the full input, using a format string from decodeStringSecure.
        Log.d("RDCFramework",String.format(StringUtil2.decodeStringSecure("17912"),accountSettings.toString(4)))
      }

      // Unlike the typed overload, this marks accounts as set even when the array is empty.
      rdcModel.setDepositAccountsSet(true)

      // There are valid RDC User Account passed in. Replace it with existing.
      val array = accountSettings.getJSONArray(StringUtil2.decodeStringSecure("17913"))
      // Deletion comes after the array is fetched. A missing array key therefore throws before
      // anything is deleted, and the old accounts remain.
      rdcModel.deleteDepositAccounts()

      val accounts: ArrayList<RDCDepositAccount> = ArrayList<RDCDepositAccount>()
      var length = array.length()
      // Optional fields default to an empty string, a 0 timestamp or a null profile. member, the
      // account number and accountType are read without a presence check, so a missing one throws
      // mid-loop, after the deletion above and before setDepositAccounts. In that case the stored
      // list is left empty.
      for (i in 0 until length) {
        val ua = RDCDepositAccount()
        val jaccount = array.getJSONObject(i)
        ua.userName = if (jaccount.has("userName")) jaccount.getString("userName") else ""
        ua.userEmail = if (jaccount.has(StringUtil2.decodeStringSecure("17909"))) jaccount.getString(StringUtil2.decodeStringSecure("17909")) else ""
        ua.requestor = if (jaccount.has("requestor")) jaccount.getString("requestor") else ""
        ua.routing = if (jaccount.has(StringUtil2.decodeStringSecure("17908"))) jaccount.getString(StringUtil2.decodeStringSecure("17908")) else ""
        ua.member = jaccount.getString("member")
        ua.account = jaccount.getString(StringUtil2.decodeStringSecure("17915"))
        // toShort keeps the low 16 bits, so values outside the Short range wrap around. For
        // example, 65537 becomes 1 before fromShort maps it.
        ua.accountType = RDCAccountTypes.fromShort(jaccount.getInt("accountType").toShort())
        ua.accountTitle = if (jaccount.has("accountTitle")) jaccount.getString("accountTitle") else ""
        ua.timestamp = if (jaccount.has(StringUtil2.decodeStringSecure("17907"))) jaccount.getLong(StringUtil2.decodeStringSecure("17907")) else 0
        ua.session = if (jaccount.has("session")) jaccount.getString("session") else ""
        ua.MAC = if (jaccount.has(StringUtil2.decodeStringSecure("17906"))) jaccount.getString(StringUtil2.decodeStringSecure("17906")) else ""
        ua.profile = if (jaccount.has("profile")) jaccount.getString("profile") else null
        accounts.add(ua)
      }
      rdcModel.setDepositAccounts(accounts)

      //set selected account index if given
      if( accountSettings.has(StringUtil2.decodeStringSecure("17910"))){
        // The index key is optional. Without it, only the fallback below can select an account.
        var index = accountSettings.getInt(StringUtil2.decodeStringSecure("17910"))
        //Set the index from the previous collected value
        if ( index == -1 && rdcModel.autoSelectAccount) {
          val lastAccount = rdcModel.keyStore.getPreference(StringUtil2.decodeStringSecure("17916")) //get the last account set
          if (lastAccount != null) {
            val list = rdcModel.getDepositAccounts().value
            // The !! throws a NullPointerException when the list value is null, which is caught
            // below.
            length = list!!.size
            for( i in 0 until length ){ //find the last selected account
              if( lastAccount == list[i].account ){ //found
                index = i
                break
              }
            }
          }
        }

        // Same rule as the typed overload: a negative result leaves the model's current index
        // unchanged.
        if (index >= 0) { rdcModel.setSelectedAccountIndex(index) }
      }


      //if selected index not set attempt to autoset it
      if( rdcModel.getSelectedAccountIndex().value!! >= 0) return
      //if there is only one account in that list then set that as a default.
      if(rdcModel.getDepositAccounts().value!!.size==1){
        // Reached only when the selected index read just above is negative. That read uses !!, so
        // a null index throws here, where the typed overload treats it as 0. A single account is
        // then selected.
        rdcModel.setSelectedAccountIndex(0)
      } else if( rdcModel.getDepositAccounts().value!!.size > 0 && rdcModel.autoSelectAccount){
        // With several accounts, the first is picked only when auto selection is on.
        rdcModel.setSelectedAccountIndex(0)
      }
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * Sets the delegate that is called when a deposit is submitted.
   */
  fun setDepositSubmitDelegate(delegate: RDCDepositSubmitDelegate) {
    val rdcModel = DepositModel.sharedInstance()
    // Replaces any delegate set earlier. The model holds only one.
    rdcModel.depositSubmitDelegate = delegate
  }

  /**
   * Used to set a client value into the keychain for the specified key and value.
   *
   * - parameter key: The key whose value you wish to set
   * - parameter value: The value you wish to set for the key
   */
  fun setKeychain(key: String, value: String) {
    val rdcModel = DepositModel.sharedInstance()
    // Stores a string value in the key store under this key.
    rdcModel.keyStore.putPreference(key, value)
  }

  /**
   * The byte array counterpart of setKeychain, going through putPreferenceData.
   */
  fun setKeychainData(key: String, value: ByteArray) {
    val rdcModel = DepositModel.sharedInstance()
    rdcModel.keyStore.putPreferenceData(key, value)
  }

  /**
   * Has no effect; the button style callback is set through RDCParameters.uiSchema.materialButtonStyleCallback.
   */
  @Deprecated(message = "Use RDCParameters.uiSchema.materialButtonStyleCallback property instead")
  fun setMaterialButtonStyleCallback(callback: RDCMaterialButtonStyleCallback?) {
  }

  /**
   * Used to set a custom ArrayAdapter<RDCDepositAccount> Class to render the deposit accounts list.
   *
   * - parameter adapterClass: A custom ArrayAdapter<RDCDepositAccount> class to render the account list.
   */
  fun setPickerAdapter(adapterClass: Class<ArrayAdapter<RDCDepositAccount>> ) {
    val rdcModel = DepositModel.sharedInstance()
    // Only the class is stored, not an instance. The model decides how and when it is used.
    rdcModel.pickerAdapter = adapterClass
  }

  /**
   * Applies the given settings to the deposit model.
   *
   * - parameter rdcSettings: The settings that define how RDC behaves and communicates with the server.
   */
  fun setRDCSettings(context: Context, rdcSettings: RDCSettings) {
    DepositModel.setApplicationContext(context)
    val rdcModel = DepositModel.sharedInstance()

    try {

      // The title is replaced only when non-null. The fields below are copied without a null check
      // and always overwrite the model.
      rdcSettings.title?.let { title -> rdcModel.title =title }
      rdcModel.testMode = rdcSettings.testMode
      rdcModel.debugMode = rdcSettings.debugMode
      rdcModel.serverURL = rdcSettings.serverURL
      rdcModel.singleItemMode = rdcSettings.singleItemMode
      rdcModel.enableEndorsementUsabilityWarnings = rdcSettings.enableEndorsementUsabilityWarnings
      rdcModel.showDepositLimitAlways = rdcSettings.showDepositLimitAlways
      rdcModel.alwaysShowCameraInstructions = rdcSettings.alwaysShowCameraInstructions
      rdcModel.autoSelectAccount = rdcSettings.autoSelectAccount

      // A null pin list keeps the existing pins. Any non-null list, even an empty one, clears them
      // first. For example, passing an empty list removes every pin.
      val certificatePins = rdcSettings.certificatePins
      if (certificatePins != null) {
        rdcModel.certificatePins.clear()
        val length = certificatePins.size
        for (i in 0 until length) {
          rdcModel.certificatePins.add(certificatePins[i])
        }
      }

      // Copied without a null check, so a null value from rdcSettings replaces the stored expiry.
      rdcModel.certificatePinExpiry = rdcSettings.certificatePinExpiry

    } catch (e: Exception) {
      e.printStackTrace()
    }
  }


  @Deprecated("Use setRDCSettings(context: Context, rdcSettings: RDCSettings) instead")
  fun setRDCSettings(context: Context, rdcSettings: JSONObject) {
    DepositModel.setApplicationContext(context)

    val rdcModel = DepositModel.sharedInstance()

    try {
      // Each key is optional. An absent key leaves the model's current value.
      if ( rdcSettings.has("title")) rdcModel.title = rdcSettings.getString("title")
      if ( rdcSettings.has(StringUtil2.decodeStringSecure("17925"))) rdcModel.testMode = rdcSettings.getBoolean(StringUtil2.decodeStringSecure("17925"))
      if ( rdcSettings.has("serverURL")) rdcModel.serverURL = rdcSettings.getString("serverURL")
      if ( rdcSettings.has(StringUtil2.decodeStringSecure("17924"))) rdcModel.debugMode = rdcSettings.getBoolean(StringUtil2.decodeStringSecure("17924"))
      if ( rdcSettings.has("singleItemMode")) rdcModel.singleItemMode = rdcSettings.getBoolean("singleItemMode")
      if ( rdcSettings.has(StringUtil2.decodeStringSecure("17923"))) rdcModel.enableEndorsementUsabilityWarnings = rdcSettings.getBoolean(StringUtil2.decodeStringSecure("17923"))
      if ( rdcSettings.has("showDepositLimitAlways")) rdcModel.showDepositLimitAlways = rdcSettings.getBoolean("showDepositLimitAlways")
      if ( rdcSettings.has(StringUtil2.decodeStringSecure("17922"))) rdcModel.alwaysShowCameraInstructions = rdcSettings.getBoolean(StringUtil2.decodeStringSecure("17922"))
      if ( rdcSettings.has("autoSelectAccount")) rdcModel.autoSelectAccount = rdcSettings.getBoolean("autoSelectAccount")

      // Pins are appended without clearing the model's list first, unlike the typed overload.
      // Calling this twice with the same array adds the same strings a second time.
      if (rdcSettings.has(StringUtil2.decodeStringSecure("17921"))) {
        val certs = rdcSettings.getJSONArray(StringUtil2.decodeStringSecure("17921"))
        val length = certs.length()
        for (i in 0 until length) {
          rdcModel.certificatePins.add(certs.getString(i))
        }
      }

      // The value must already be a java.util.Date inside the JSONObject. JSON parsed from text
      // cannot hold one, so other values throw a ClassCastException, which is caught below after
      // every earlier setting has been applied.
      if ( rdcSettings.has("certificatePinExpiry")) rdcModel.certificatePinExpiry = rdcSettings.get("certificatePinExpiry") as Date

    } catch (e: Exception) {
      e.printStackTrace()
    }
  }
}
