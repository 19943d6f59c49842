/*
 * Plain holder of an intent, icon and title.
 */
package com.app.ggma.model;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class CropDetails {
public Intent appIntent;
public Drawable icon;
public CharSequence title;
}
