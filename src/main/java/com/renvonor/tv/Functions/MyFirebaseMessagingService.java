/*
 * Empty Firebase messaging service; all message handling falls to the library defaults.
 */
package com.renvonor.tv.Functions;

import com.google.firebase.messaging.FirebaseMessagingService;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
}
