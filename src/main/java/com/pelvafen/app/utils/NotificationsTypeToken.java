/*
 * Gson type token for ArrayList<Notification>, used to parse the stored notifications.
 */
package com.pelvafen.app.utils;

import com.google.gson.reflect.TypeToken;
import com.pelvafen.app.model.Notification;

import java.util.ArrayList;

final class NotificationsTypeToken extends TypeToken<ArrayList<Notification>>
{

}
