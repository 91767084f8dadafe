/*
 * Gson type token for ArrayList<MenuItem>, used when reading every screen's menu-order list.
 */
package com.pelvafen.app.utils;

import com.google.gson.reflect.TypeToken;
import com.pelvafen.app.model.menu.MenuItem;

import java.util.ArrayList;

final class MenuOrderItemsAllTypeToken extends TypeToken<ArrayList<MenuItem>>
{

}
