/*
 * Bundles the inputs a deposit session is configured with: settings and UI schema objects created
 * together with the instance, a mutable list of deposit accounts, the selected account index and
 * an optional bearer token. The getters return the live objects, so callers fill in settings,
 * schema and accounts in place rather than replacing them. debugDescription joins the nested
 * objects' own descriptions into one text block.
 */
package com.alvetec.rdcframework.api;

import app.strings.StringUtil2;

import java.util.ArrayList;
import java.util.Collection;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class RDCParameters {

    @NotNull
    private final RDCSettings rdcSettings = new RDCSettings();

    @NotNull
    private final RDCUISchema uiSchema = new RDCUISchema();

    @NotNull
    private final ArrayList<RDCDepositAccount> depositAccounts = new ArrayList<>();

    /**
     * -1 means no account is selected; setSelectedAccount stores any value without checking it
     * against the size of depositAccounts.
     */
    private int selectedAccount = -1;

    /**
     * Null until set; passing null to setBearerToken clears it again.
     */
    @Nullable
    private String bearerToken;

    @NotNull
    public final RDCSettings getRdcSettings() {
        return rdcSettings;
    }

    @NotNull
    public final RDCUISchema getUiSchema() {
        return uiSchema;
    }

    @NotNull
    public final ArrayList<RDCDepositAccount> getDepositAccounts() {
        return depositAccounts;
    }

    public final int getSelectedAccount() {
        return this.selectedAccount;
    }

    public final void setSelectedAccount(final int value) {
        this.selectedAccount = value;
    }

    @Nullable
    public final String getBearerToken() {
        return this.bearerToken;
    }

    public final void setBearerToken(@Nullable final String value) {
        this.bearerToken = value;
    }

    /**
     * Builds a printable description of the settings, UI schema, deposit accounts and selected account.
     */
    @NotNull
    public final String debugDescription() {
        final String rdcSettings = this.rdcSettings.debugDescription();
        final String uiSchema = this.uiSchema.debugDescription();

        final Iterable<RDCDepositAccount> accounts = this.depositAccounts;
        // The list is sized from the account count when it is known and from 10 otherwise, and it
        // gets one formatted entry per account; it is later printed through its toString, so the
        // entries appear in brackets, separated by commas.
        final Collection descriptions = new ArrayList(CollectionsKt.collectionSizeOrDefault(accounts, 10));
        for (RDCDepositAccount it : accounts) {
            descriptions.add("\nACCOUNT:\n" + it.debugDescription() + StringUtil2.decodeStringSecure("17993"));
        }

        final int selectedAccount = this.selectedAccount;

        return "rdcSettings:\n" + rdcSettings + StringUtil2.decodeStringSecure("17994") + uiSchema + "\ndepositAccounts:\n" + descriptions + StringUtil2.decodeStringSecure("17995") + selectedAccount;
    }
}
