// Stand-in for Play billing's Purchase (billing service, not rebuilt here): a type only.
package com.android.billingclient.api;

public class Purchase {
}
