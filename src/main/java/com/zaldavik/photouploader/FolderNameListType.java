/*
 * Supplies Gson with the generic type Collection<String> so UserPrefs can decode the stored folder
 * name JSON.
 */
package com.zaldavik.photouploader;

import com.google.gson.reflect.TypeToken;

import java.util.Collection;

class FolderNameListType extends TypeToken<Collection<String>>{
	
	final UserPrefs userPrefs;
	
	FolderNameListType(UserPrefs userPrefs){
		this.userPrefs = userPrefs;
	}
	
}
