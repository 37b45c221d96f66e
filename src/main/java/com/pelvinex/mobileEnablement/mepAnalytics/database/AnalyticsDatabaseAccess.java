/*
 * Gives analytics code the event and client data access objects from one database handle; neither
 * may be null.
 */
package com.pelvinex.mobileEnablement.mepAnalytics.database;

import com.pelvinex.mobileEnablement.displayCard.cardstore.ClientDao;
import com.pelvinex.mobileEnablement.displayCard.cardstore.EventDao;

import org.jetbrains.annotations.NotNull;

public interface AnalyticsDatabaseAccess {
    @NotNull
    EventDao eventDao();

    @NotNull
    ClientDao clientDao();
}
