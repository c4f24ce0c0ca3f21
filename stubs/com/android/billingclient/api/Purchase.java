// Stand-in for Google Play Billing, which no registry here serves: only what this project calls.
// No purchase is ever made here, so it has no members.
package com.android.billingclient.api;

public class Purchase {
}
