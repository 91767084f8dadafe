/*
 * Gson type token for ArrayList<MenuItem>, used to read one screen's list.
 */
package com.pelvafen.app.utils;

import com.google.gson.reflect.TypeToken;
import com.pelvafen.app.model.menu.MenuItem;

import java.util.ArrayList;

final class MenuOrderItemsTypeToken extends TypeToken<ArrayList<MenuItem>>
{

}
