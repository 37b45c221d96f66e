/*
 * Each side's sizes and hash are filled in by DepositModel when its images are stored, and the
 * result keys come from the server or the image checks. Errors and warnings are counted by sorting
 * each side's keys with ResultsConverters.isWarning and adding the two sides. The lists that show
 * items compare old and new lists through calculateDiffs.
 */
package com.alvetec.rdcframework.model;

import android.graphics.Bitmap;
import android.graphics.Rect;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.room.Entity;
import androidx.recyclerview.widget.DiffUtil;
import androidx.room.ForeignKey;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * One check of a deposit (Room entity). The column order is the order of the fields below, which
 * the DAO implementations read by fixed index. An image side counts as present once its size is
 * stored; the result lists hold the server's and the image processing's keys, where a key ending
 * in "Usability" is a warning and any other key an error.
 */
@Entity(tableName = "DepositItem", primaryKeys = {"member", "itemId"},
        foreignKeys = {@ForeignKey(entity = DepositBase.class, parentColumns = {"member"}, childColumns = {"member"}, onDelete = ForeignKey.CASCADE)})
public class DepositItem {

    // Picks one of the four stored images; DepositModel.getImageSync reads the matching blob
    // column.
    public enum RDCImageType { FRONTBW, FRONTCOLOR, BACKBW, BACKCOLOR }

    // Receives getBitmap's result on the main thread; the bitmap is null when nothing is stored or
    // decoding fails.
    public interface ImageBitmapCallback {
        void callback(@Nullable Bitmap bitmap);
    }

    // With itemId this forms the primary key, and it also links the item to its DepositBase row.
    @NonNull private final String member;
    private final long itemId;
    private String micrAuxOnUs;
    private String micrRouting;
    private String micrField4;
    private String micrAccount;
    private String micrTrancode;
    private double amount;
    private double amountCAR;
    // Empty until images are set; DepositModel stores the MD5 of the black-and-white image here,
    // or "" when that image is null.
    @NonNull private String frontHash = "";
    @NonNull private String backHash = "";
    // Zero means no image on that side; DepositModel sets these from the decoded bounds of the
    // black-and-white image.
    private int widthFront;
    private int heightFront;
    private int widthBack;
    private int heightBack;
    // The getters hand out these lists themselves, not copies; only addResult and clearResults
    // lock on the item.
    @NonNull private ArrayList<String> resultsFront = new ArrayList<>();
    @NonNull private ArrayList<String> resultsBack = new ArrayList<>();

    public DepositItem(@NonNull String member, long itemId, double amount, double amountCAR) {
        this.member = member;
        this.itemId = itemId;
        this.amount = amount;
        this.amountCAR = amountCAR;
    }

    @NonNull public String getMember() { return member; }
    public long getItemId() { return itemId; }
    public String getMicrAuxOnUs() { return micrAuxOnUs; }
    public void setMicrAuxOnUs(String value) { micrAuxOnUs = value; }
    public String getMicrRouting() { return micrRouting; }
    public void setMicrRouting(String value) { micrRouting = value; }
    public String getMicrField4() { return micrField4; }
    public void setMicrField4(String value) { micrField4 = value; }
    public String getMicrAccount() { return micrAccount; }
    public void setMicrAccount(String value) { micrAccount = value; }
    public String getMicrTrancode() { return micrTrancode; }
    public void setMicrTrancode(String value) { micrTrancode = value; }
    public double getAmount() { return amount; }
    public void setAmount(double value) { amount = value; }
    public double getAmountCAR() { return amountCAR; }
    public void setAmountCAR(double value) { amountCAR = value; }
    @NonNull public String getFrontHash() { return frontHash; }
    public void setFrontHash(@NonNull String value) { frontHash = value; }
    @NonNull public String getBackHash() { return backHash; }
    public void setBackHash(@NonNull String value) { backHash = value; }
    public int getWidthFront() { return widthFront; }
    public void setWidthFront(int value) { widthFront = value; }
    public int getHeightFront() { return heightFront; }
    public void setHeightFront(int value) { heightFront = value; }
    public int getWidthBack() { return widthBack; }
    public void setWidthBack(int value) { widthBack = value; }
    public int getHeightBack() { return heightBack; }
    public void setHeightBack(int value) { heightBack = value; }
    @NonNull public ArrayList<String> getResultsFront() { return resultsFront; }
    public void setResultsFront(@NonNull ArrayList<String> value) { resultsFront = value; }
    @NonNull public ArrayList<String> getResultsBack() { return resultsBack; }
    public void setResultsBack(@NonNull ArrayList<String> value) { resultsBack = value; }

    // Both sides of the size must be positive: a width of 800 with a height of 0 counts as no
    // image.
    public boolean isFrontImagePresent() { return widthFront > 0 && heightFront > 0; }

    public boolean isBackImagePresent() { return widthBack > 0 && heightBack > 0; }

    /** The size of the front image, which the back image is cropped to; null before a front image. */
    @Nullable
    public Rect getRectFront() { return isFrontImagePresent() ? new Rect(0, 0, widthFront, heightFront) : null; }

    // The key is added only if the list lacks it, so adding the same key twice leaves one entry.
    // The lock is on the item, shared with the other add and clear methods.
    public synchronized void addResultFront(String key) {
        if (!resultsFront.contains(key)) resultsFront.add(key);
    }

    public synchronized void addResultBack(String key) {
        if (!resultsBack.contains(key)) resultsBack.add(key);
    }

    public synchronized void clearResultsFront() { resultsFront.clear(); }

    public synchronized void clearResultsBack() { resultsBack.clear(); }

    // Counts the keys whose warning flag equals warnings: with warnings false it counts errors,
    // with true it counts warnings.
    private static int count(ArrayList<String> results, boolean warnings) {
        int n = 0;
        for (String key : results) {
            if (ResultsConverters.INSTANCE.isWarning(key) == warnings) n++;
        }
        return n;
    }

    // With front keys [aUsability, b] and back keys [c], this gives 2 errors, and countWarnings
    // gives 1.
    public int countErrors() { return count(resultsFront, false) + count(resultsBack, false); }

    public int countWarnings() { return count(resultsFront, true) + count(resultsBack, true); }

    public boolean hasFrontErrors() { return count(resultsFront, false) > 0; }

    public boolean hasBackErrors() { return count(resultsBack, false) > 0; }

    public boolean hasFrontWarnings() { return count(resultsFront, true) > 0; }

    public boolean hasBackWarnings() { return count(resultsBack, true) > 0; }

    // Recounts both lists on each call; nothing is cached.
    public boolean hasErrors() { return countErrors() > 0; }

    public boolean hasWarnings() { return countWarnings() > 0; }

    /** The changes from one item list to the next, for the lists that show them. */
    public static DiffUtil.DiffResult calculateDiffs(List<DepositItem> oldList, List<DepositItem> newList) {
        // The comparison itself is in DepositItemDiffCallback; the diff is computed on the calling
        // thread.
        return DiffUtil.calculateDiff(new DepositItemDiffCallback(oldList, newList));
    }

    @NonNull
    @Override
    public String toString() {
        // Locale.US fixes the decimal point, so an amount of 12.5 prints as 12.50 on any device.
        return String.format(Locale.US, "DepositItem member=%s itemId=%d amount=%.2f front=%s back=%s results=%s/%s",
                member, itemId, amount, isFrontImagePresent(), isBackImagePresent(), resultsFront, resultsBack);
    }
}
