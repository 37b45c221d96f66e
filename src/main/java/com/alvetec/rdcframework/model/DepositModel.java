/*
 * Settings are plain fields that the host sets and the screens and network code read. The account
 * list, the selected index and the current account are LiveData kept in step through set(), so
 * they may be changed from any thread. Store writes are queued on the disk executor and return at
 * once. Reads come back as LiveData, or synchronously for images, which are then decoded off the
 * main thread and handed back on it. setApplicationContext must run before anything reaches the
 * database, the key store or the settings.
 */
package com.alvetec.rdcframework.model;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Looper;
import android.widget.ArrayAdapter;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

import com.alvetec.rdcframework.AppExecutors;
import com.alvetec.rdcframework.RDCConstants;
import com.alvetec.rdcframework.api.RDCDepositAccount;
import com.alvetec.rdcframework.api.RDCDepositSubmitDelegate;
import com.alvetec.rdcframework.network.DepositItemUpdateOperation.RDCDepositItemUpdateOperationType;
import com.alvetec.rdcframework.network.NetworkQueue;
import com.alvetec.rdcframework.utility.VIPImageUtils;
import com.alvetec.viplibrary.RearEndorsementTest;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The framework's state: settings, the host's deposit accounts and the selected one, the
 * registration answer of the deposit server, and the Room-backed store of deposits, items, images
 * and history. One instance per process, obtained through sharedInstance().
 */
public class DepositModel {

    /**
     * Read and written only under the DepositModel.class lock; it starts as UNKNOWN.
     */
    public enum RDCRegistrationStatus { UNKNOWN, REGISTERED, PENDING, UNREGISTERED, DISABLED }

    public enum RDCImageSide { FRONT, BACK }

    /**
     * deleteDepositItem calls this on the disk executor thread, not on the main thread.
     */
    public interface CompletionHandler {
        void completion();
    }

    /**
     * Created on the first sharedInstance call and dropped by release; the next call then builds a
     * new model with default settings.
     */
    private static DepositModel sInstance;
    /**
     * Static, so it outlives release(). database(), getKeyStore and getSetting read it.
     */
    private static Context sApplicationContext;

    private String bearerToken;
    private String title;
    private boolean testMode;
    private boolean debugMode;
    private boolean singleItemMode;
    private boolean showDepositLimitAlways;
    private boolean enableEndorsementUsabilityWarnings;
    private boolean alwaysShowCameraInstructions;
    private boolean autoSelectAccount;
    private boolean allowDepositsExceedingLimit;
    private boolean enableMemo;
    /**
     * Placeholder that stays in use until the host calls setServerURL.
     */
    private String serverURL = "https://test.server.example";
    /**
     * There is no setter; callers add pins to the list returned by getCertificatePins.
     */
    private final List<String> certificatePins = new ArrayList<>();
    private Date certificatePinExpiry;
    private RDCRegistrationStatus registrationStatus = RDCRegistrationStatus.UNKNOWN;
    private String htmlContent;
    private double depositLimit;
    private long depositId;
    private String depositDisposition;
    private String depositDispositionMessage;
    /**
     * Starts at 0, and its holders may set it directly through the getter.
     */
    private final MutableLiveData<Integer> heldForReviewDepositCount = new MutableLiveData<>(0);
    private ArrayList<String> endorsements = new ArrayList<>();
    private short endorsementThreshold;
    private String visionApiUrl;
    private String visionApiKey;
    private RearEndorsementTest.IURearEndorsement iuRearEndorsement;
    /**
     * The three LiveData below start as no account, index -1 and an empty list, and change
     * together only through set().
     */
    private final MutableLiveData<RDCDepositAccount> currentAccount = new MutableLiveData<>(null);
    private final MutableLiveData<Integer> selectedAccountIndex = new MutableLiveData<>(-1);
    private final MutableLiveData<ArrayList<RDCDepositAccount>> depositAccounts = new MutableLiveData<>(new ArrayList<>());
    /**
     * A separate flag: setDepositAccounts and deleteDepositAccounts leave it unchanged.
     */
    private boolean depositAccountsSet;
    private RDCDepositSubmitDelegate depositSubmitDelegate;
    private Class<ArrayAdapter<RDCDepositAccount>> pickerAdapter;
    /**
     * Built once per model by getKeyStore, from the application context stored at that moment.
     */
    private RDCKeyStore keyStore;

    /**
     * Static synchronized, so it locks DepositModel.class, the same lock the registration status
     * uses, and concurrent first callers share one instance.
     */
    public static synchronized DepositModel sharedInstance() {
        if (sInstance == null) {
            sInstance = new DepositModel();
        }
        return sInstance;
    }

    /**
     * Stores the application context, never the caller's, so the static field does not keep an
     * activity alive.
     */
    public static void setApplicationContext(Context context) {
        sApplicationContext = context.getApplicationContext();
    }

    /**
     * Only clears the reference: code holding the old model keeps using it, and the context stays
     * set.
     */
    public static synchronized void release() {
        sInstance = null;
    }

    public Context getApplicationContext() { return sApplicationContext; }

    public String getBearerToken() { return bearerToken; }
    public void setBearerToken(String token) { bearerToken = token; }
    public String getTitle() { return title; }
    public void setTitle(String value) { title = value; }
    public boolean getTestMode() { return testMode; }
    public void setTestMode(boolean value) { testMode = value; }
    public boolean getDebugMode() { return debugMode; }
    public void setDebugMode(boolean value) { debugMode = value; }
    public boolean getSingleItemMode() { return singleItemMode; }
    public void setSingleItemMode(boolean value) { singleItemMode = value; }
    public boolean getShowDepositLimitAlways() { return showDepositLimitAlways; }
    public void setShowDepositLimitAlways(boolean value) { showDepositLimitAlways = value; }
    public boolean getEnableEndorsementUsabilityWarnings() { return enableEndorsementUsabilityWarnings; }
    public void setEnableEndorsementUsabilityWarnings(boolean value) { enableEndorsementUsabilityWarnings = value; }
    public boolean getAlwaysShowCameraInstructions() { return alwaysShowCameraInstructions; }
    public void setAlwaysShowCameraInstructions(boolean value) { alwaysShowCameraInstructions = value; }
    public boolean getAutoSelectAccount() { return autoSelectAccount; }
    public void setAutoSelectAccount(boolean value) { autoSelectAccount = value; }
    public boolean getAllowDepositsExceedingLimit() { return allowDepositsExceedingLimit; }
    public void setAllowDepositsExceedingLimit(boolean value) { allowDepositsExceedingLimit = value; }
    public boolean getEnableMemo() { return enableMemo; }
    public void setEnableMemo(boolean value) { enableMemo = value; }
    public String getServerURL() { return serverURL; }
    public void setServerURL(String value) { serverURL = value; }
    public List<String> getCertificatePins() { return certificatePins; }
    public Date getCertificatePinExpiry() { return certificatePinExpiry; }
    public void setCertificatePinExpiry(Date value) { certificatePinExpiry = value; }

    /**
     * The lock makes a status written on a network thread visible to readers on other threads.
     */
    public RDCRegistrationStatus getRegistrationStatus() {
        synchronized (DepositModel.class) {
            return registrationStatus;
        }
    }

    public void setRegistrationStatus(RDCRegistrationStatus value) {
        synchronized (DepositModel.class) {
            registrationStatus = value;
        }
    }

    public String getHtmlContent() { return htmlContent; }
    public void setHtmlContent(String value) { htmlContent = value; }
    public double getDepositLimit() { return depositLimit; }
    public void setDepositLimit(double value) { depositLimit = value; }
    public long getDepositId() { return depositId; }
    public void setDepositId(long value) { depositId = value; }
    public String getDepositDisposition() { return depositDisposition; }
    public void setDepositDisposition(String value) { depositDisposition = value; }
    public String getDepositDispositionMessage() { return depositDispositionMessage; }
    public void setDepositDispositionMessage(String value) { depositDispositionMessage = value; }
    public MutableLiveData<Integer> getHeldForReviewDepositCount() { return heldForReviewDepositCount; }
    public ArrayList<String> getEndorsements() { return endorsements; }
    public void setEndorsements(ArrayList<String> value) { endorsements = value; }
    public short getEndorsementThreshold() { return endorsementThreshold; }
    public void setEndorsementThreshold(short value) { endorsementThreshold = value; }
    public String getVisionApiUrl() { return visionApiUrl; }
    public void setVisionApiUrl(String value) { visionApiUrl = value; }
    public String getVisionApiKey() { return visionApiKey; }
    public void setVisionApiKey(String value) { visionApiKey = value; }
    public RearEndorsementTest.IURearEndorsement getIuRearEndorsement() { return iuRearEndorsement; }
    public void setIuRearEndorsement(RearEndorsementTest.IURearEndorsement value) { iuRearEndorsement = value; }
    public RDCDepositSubmitDelegate getDepositSubmitDelegate() { return depositSubmitDelegate; }
    public void setDepositSubmitDelegate(RDCDepositSubmitDelegate value) { depositSubmitDelegate = value; }
    public Class<ArrayAdapter<RDCDepositAccount>> getPickerAdapter() { return pickerAdapter; }
    public void setPickerAdapter(Class<ArrayAdapter<RDCDepositAccount>> value) { pickerAdapter = value; }

    /**
     * Locks on the instance, not on the class, so it does not contend with the registration
     * status.
     */
    public synchronized RDCKeyStore getKeyStore() {
        if (keyStore == null) {
            keyStore = new RDCKeyStore(sApplicationContext);
        }
        return keyStore;
    }

    // Accounts

    /** The selected account; the network operations read it from any thread. */
    public LiveData<RDCDepositAccount> getCurrentAccount() { return currentAccount; }

    /** The same account, under the name the view models switch on. */
    public LiveData<RDCDepositAccount> getSelectedAccount() { return currentAccount; }

    public LiveData<Integer> getSelectedAccountIndex() { return selectedAccountIndex; }

    public LiveData<ArrayList<RDCDepositAccount>> getDepositAccounts() { return depositAccounts; }

    public boolean getDepositAccountsSet() { return depositAccountsSet; }

    public void setDepositAccountsSet(boolean value) { depositAccountsSet = value; }

    /**
     * Keeps the selected index and resolves it again against the new list. For example, index 2
     * with a new list of two accounts clears the current account, but the index stays 2.
     */
    public void setDepositAccounts(ArrayList<RDCDepositAccount> accounts) {
        set(depositAccounts, accounts);
        // Passes accounts directly because, off the main thread, postValue leaves
        // depositAccounts.getValue() on the old list until the main loop runs.
        selectAccount(accounts, selectedAccountIndex.getValue());
    }

    /**
     * depositAccountsSet and the stored last-account preference are not changed here.
     */
    public void deleteDepositAccounts() {
        set(depositAccounts, new ArrayList<>());
        set(selectedAccountIndex, -1);
        set(currentAccount, null);
    }

    /**
     * Selects the account at index (-1 for none), remembers it as the last used account and asks
     * the deposit server for the registration of a valid account.
     */
    public void setSelectedAccountIndex(int index) {
        set(selectedAccountIndex, index);
        // Resolves the index against the list currently held in depositAccounts.
        RDCDepositAccount account = selectAccount(index);
        if (account != null) {
            // Every selected account is remembered by its account number, but only a valid one
            // triggers a registration query.
            getKeyStore().putPreference(RDCConstants.RDC_PREFERENCE_LAST_ACCOUNT, account.getAccount());
            if (account.isValid()) {
                NetworkQueue.Companion.sharedInstance().sendRegistrationQuery(null);
            }
        }
    }

    private RDCDepositAccount selectAccount(Integer index) {
        return selectAccount(depositAccounts.getValue(), index);
    }

    private RDCDepositAccount selectAccount(ArrayList<RDCDepositAccount> list, Integer index) {
        // A null or negative index, or one at or past the end, selects no account: with three
        // accounts, index 3 gives null.
        RDCDepositAccount account = index != null && index >= 0 && list != null && index < list.size() ? list.get(index) : null;
        // Compares by reference, so selecting the same account object again does not notify the
        // observers a second time.
        if (account != currentAccount.getValue()) {
            set(currentAccount, account);
        }
        return account;
    }

    // Main-thread callers see the value at once; other threads post it.
    private static <T> void set(MutableLiveData<T> data, T value) {
        // On the main looper setValue is visible at once; from any other thread postValue delivers
        // it later on the main thread.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            data.setValue(value);
        } else {
            data.postValue(value);
        }
    }

    /** The server path for a RDC_SETTING_URL_* key, from the string resource of that name. */
    public String getSetting(String key) {
        Context context = sApplicationContext;
        // getIdentifier reads an all-digit name as a resource id; no resource name starts with a digit.
        boolean named = !key.isEmpty() && !Character.isDigit(key.charAt(0));
        // getIdentifier returns 0 when no string has that name. A null context, an empty key or a
        // key starting with a digit also give 0, and so null, without a lookup.
        int id = context == null || !named ? 0 : context.getResources().getIdentifier(key, "string", context.getPackageName());
        return id == 0 ? null : context.getString(id);
    }

    // Store

    private RDCDatabase database() {
        // Fetched through RDCDatabase.getInstance on every call, including inside the disk tasks.
        return RDCDatabase.Companion.getInstance(sApplicationContext);
    }

    /**
     * Every store write below goes through here, so those methods return before the write has
     * happened.
     */
    private static void onDisk(Runnable runnable) {
        AppExecutors.Companion.sharedInstance().diskIO().execute(runnable);
    }

    public void deleteAll() {
        // Empties every table of the database, not just the current member's rows.
        onDisk(() -> database().clearAllTables());
    }

    /** Adds an empty deposit, with one empty item, for the selected account. */
    public void insertDeposit() {
        // The account is read on the calling thread, before queuing, so the deposit belongs to the
        // account selected at the time of the call. With no account, nothing is queued.
        RDCDepositAccount account = currentAccount.getValue();
        if (account == null) {
            return;
        }
        String member = account.getMember();
        // The item's foreign key needs the DepositBase row first; the transaction stores both rows
        // or neither.
        onDisk(() -> database().runInTransaction(() -> {
            database().depositDao().insert(new DepositBase(member, 0, null, null, null, null));
            // The first item of a deposit has id 1; insertItemForDeposit continues from the
            // highest id.
            database().depositItemDao().insertDepositItemImage(member, 1);
        }));
    }

    /**
     * Returned straight from the DAO without going through the disk executor; observers receive
     * the deposit as the rows change.
     */
    public LiveData<Deposit> getDepositByMember(RDCDepositAccount account) {
        return database().depositDao().getDepositByMember(account.getMember());
    }

    public LiveData<List<DepositItem>> getItemsForDeposit(RDCDepositAccount account) {
        return database().depositItemDao().selectItemsForDeposit(account.getMember());
    }

    /**
     * Writes only the DepositBase row; the deposit's items are not touched.
     */
    public void updateDeposit(Deposit deposit) {
        DepositBase base = deposit.getDeposit();
        if (base != null) {
            onDisk(() -> database().depositDao().update(base));
        }
    }

    /**
     * Base and items are taken on the calling thread. Items are deleted before the base; the
     * cascade on member would also remove any item left over.
     */
    public void deleteDeposit(Deposit deposit) {
        DepositBase base = deposit.getDeposit();
        List<DepositItem> items = deposit.getItems();
        onDisk(() -> {
            if (items != null) {
                database().depositItemDao().delete(items.toArray(new DepositItem[0]));
            }
            if (base != null) {
                database().depositDao().delete(base);
            }
        });
    }

    /** Adds an empty item after the deposit's highest item id. */
    public void insertItemForDeposit(Deposit deposit) {
        DepositBase base = deposit.getDeposit();
        if (base == null) {
            return;
        }
        // Takes the highest existing id, not the count: items 1, 2 and 5 give a new id of 6, so
        // gaps are not reused. No items gives 1.
        long itemId = 0;
        if (deposit.getItems() != null) {
            for (DepositItem item : deposit.getItems()) {
                itemId = Math.max(itemId, item.getItemId());
            }
        }
        long newId = itemId + 1;
        onDisk(() -> database().depositItemDao().insertDepositItemImage(base.getMember(), newId));
    }

    /**
     * completion runs after the delete, on the disk thread; callers that touch views must switch
     * threads themselves.
     */
    public void deleteDepositItem(Deposit deposit, DepositItem item, CompletionHandler completion) {
        onDisk(() -> {
            database().depositItemDao().delete(item);
            completion.completion();
        });
    }

    /** Stores what the server answered for the side(s) that the update sent. */
    public void updateDepositItem(DepositItem item, RDCDepositItemUpdateOperationType updateType) {
        // Both lists are turned into text on the calling thread, so the row gets the results as
        // they were at the call.
        String results = ResultsConverters.INSTANCE.fromArrayList(item.getResultsFront());
        String resultsBack = ResultsConverters.INSTANCE.fromArrayList(item.getResultsBack());
        onDisk(() -> {
            DepositItemDao dao = database().depositItemDao();
            // FRONTIMAGEONLY writes only the front, BACKIMAGEONLY only the back, and any other
            // type, AMOUNTONLY included, writes both.
            if (updateType != RDCDepositItemUpdateOperationType.BACKIMAGEONLY) {
                // The front write also carries both amounts and the MICR fields; the back write
                // carries only its results.
                dao.updateFrontResults(item.getMember(), item.getItemId(), item.getAmount(), item.getAmountCAR(),
                        item.getMicrAuxOnUs(), item.getMicrRouting(), item.getMicrField4(), item.getMicrAccount(),
                        item.getMicrTrancode(), results);
            }
            if (updateType != RDCDepositItemUpdateOperationType.FRONTIMAGEONLY) {
                dao.updateBackResults(item.getMember(), item.getItemId(), resultsBack);
            }
        });
    }

    /** Stores the amount the user typed and sends it to the server. */
    public void updateDepositItemAmount(Deposit deposit, DepositItem item, double amount) {
        // The in-memory item shows the new amount at once. The server update is sent from the disk
        // thread after the row is written, so it always follows the write.
        item.setAmount(amount);
        onDisk(() -> {
            database().depositItemDao().update(item);
            NetworkQueue.Companion.sharedInstance().sendDepositItemUpdate(deposit, item,
                    RDCDepositItemUpdateOperationType.AMOUNTONLY, new DepositModelUpdateAmountCallback());
        });
    }

    public void setFrontImages(DepositItem item, byte[] bwImage, byte[] colorImage) {
        // Size and hash come from the black-and-white image. A null image gives 0 x 0 and "",
        // which marks the front as absent.
        int[] size = imageSize(bwImage);
        item.setFrontHash(bwImage == null ? "" : VIPImageUtils.INSTANCE.getHashMD5(bwImage));
        item.setWidthFront(size[0]);
        item.setHeightFront(size[1]);
        // The front results are stored with the images; setBackImages does not write back results.
        String results = ResultsConverters.INSTANCE.fromArrayList(item.getResultsFront());
        onDisk(() -> database().depositItemDao().updateFrontImageDataForItem(item.getMember(), item.getItemId(),
                bwImage, colorImage, item.getFrontHash(), size[0], size[1], results));
    }

    /**
     * Same steps as setFrontImages for the back, including the change to the in-memory item on the
     * calling thread.
     */
    public void setBackImages(DepositItem item, byte[] bwImage, byte[] colorImage) {
        int[] size = imageSize(bwImage);
        item.setBackHash(bwImage == null ? "" : VIPImageUtils.INSTANCE.getHashMD5(bwImage));
        item.setWidthBack(size[0]);
        item.setHeightBack(size[1]);
        onDisk(() -> database().depositItemDao().updateBackImageDataForItem(item.getMember(), item.getItemId(),
                bwImage, colorImage, item.getBackHash(), size[0], size[1]));
    }

    private static int[] imageSize(byte[] image) {
        if (image == null) {
            return new int[] {0, 0};
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only the header is read, to get the size without allocating the pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(image, 0, image.length, options);
        // BitmapFactory sets -1 when it cannot decode, so unreadable bytes become 0 x 0 and count
        // as no image.
        return new int[] {Math.max(options.outWidth, 0), Math.max(options.outHeight, 0)};
    }

    /** Reads one stored image; call it off the main thread. */
    public byte[] getImageSync(DepositItem item, DepositItem.RDCImageType type) {
        DepositItemDao dao = database().depositItemDao();
        switch (type) {
            case FRONTBW: return dao.selectFrontImageForItem(item.getMember(), item.getItemId());
            case FRONTCOLOR: return dao.selectFrontImageColorForItem(item.getMember(), item.getItemId());
            case BACKBW: return dao.selectBackImageForItem(item.getMember(), item.getItemId());
            // This branch covers BACKCOLOR.
            default: return dao.selectBackImageColorForItem(item.getMember(), item.getItemId());
        }
    }

    /** Decodes one stored image (size 0: full size, else a thumb of about that width) for the main thread. */
    public void getBitmap(DepositItem item, DepositItem.RDCImageType type, int size, DepositItem.ImageBitmapCallback callback) {
        // Reading and decoding run on the disk thread; only the callback runs on the main thread.
        onDisk(() -> {
            byte[] image = getImageSync(item, type);
            Bitmap bitmap = null;
            // The bitmap stays null when nothing is stored, or when decoding fails.
            if (image != null) {
                bitmap = size == 0 ? BitmapFactory.decodeByteArray(image, 0, image.length)
                        : VIPImageUtils.INSTANCE.getBitmapThumbFromBytes(image, size);
            }
            // bitmap is assigned twice, so the lambda captures this effectively final copy
            // instead.
            Bitmap result = bitmap;
            AppExecutors.Companion.sharedInstance().mainThread().execute(() -> callback.callback(result));
        });
    }

    // History

    public LiveData<List<DepositHistory>> getDepositHistory(RDCDepositAccount account) {
        // Returned from the DAO as is, scoped to the account's member.
        return database().depositHistoryDao().selectHistoryForMember(account.getMember());
    }

    public void insertDepositHistoryList(List<DepositHistory> list) {
        // The list is inserted later, on the disk thread, so it must not change after this call.
        onDisk(() -> database().depositHistoryDao().bulkInsert(list));
    }

    public void deleteDepositHistoryItem(RDCDepositAccount account, long depositId) {
        // Removes only the entry with this deposit id for the account's member.
        onDisk(() -> database().depositHistoryDao().deleteDepositForMember(account.getMember(), depositId));
    }
}
