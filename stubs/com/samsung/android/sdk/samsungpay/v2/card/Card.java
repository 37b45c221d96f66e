// Stand-in for the Samsung wallet SDK (not served by any registry): one card in the wallet.
package com.samsung.android.sdk.samsungpay.v2.card;

public final class Card {}
