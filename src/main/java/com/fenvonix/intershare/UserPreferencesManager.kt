/*
 * Saves and reads the device name in a Preferences DataStore file named user_preferences. Reads
 * come as a Flow of the current value, which is null until a name is saved. Writes go through the
 * suspending saveDeviceName.
 */
package com.fenvonix.intershare

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.preferencesDataStoreFile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import java.io.File

/**
 * The user's settings, kept with DataStore: for now only the name this device is shown with.
 */
class UserPreferencesManager(context: Context) {
    private val dataStore = dataStoreFor(context.preferencesDataStoreFile("user_preferences"))

    /**
     * Emits the stored name again after every change. MainActivity takes only the first value.
     */
    val deviceNameFlow: Flow<String?> = dataStore.data.map { it[DEVICE_NAME] }

    suspend fun saveDeviceName(name: String) {
        dataStore.edit { it[DEVICE_NAME] = name }
    }

    private companion object {
        val DEVICE_NAME = stringPreferencesKey("device_name")

        // DataStore allows only one instance per file in a process, so managers share it.
        private val stores = HashMap<File, DataStore<Preferences>>()

        /**
         * Keyed by file, so two managers for the same context get the same store. The lock covers
         * both the lookup and the creation, so two threads cannot each create a store for one
         * file.
         */
        fun dataStoreFor(file: File) = synchronized(stores) {
            stores.getOrPut(file) { PreferenceDataStoreFactory.create { file } }
        }
    }
}
