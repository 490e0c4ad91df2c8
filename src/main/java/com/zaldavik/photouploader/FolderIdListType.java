/*
 * Supplies Gson with the generic type Collection<String> so UserPrefs can decode the stored folder
 * id JSON.
 */
package com.zaldavik.photouploader;

import com.google.gson.reflect.TypeToken;

import java.util.Collection;

class FolderIdListType extends TypeToken<Collection<String>>{

	final UserPrefs userPrefs;
	
	FolderIdListType(UserPrefs userPrefs) {
		this.userPrefs = userPrefs;
	}
	
}
