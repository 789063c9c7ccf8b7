package com.norvirex.heroeseleven;

import android.app.Application;
import android.content.Intent;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.norvirex.heroeseleven.api.ApiService;
import com.norvirex.heroeseleven.api.NorviRexApiService;
import com.norvirex.heroeseleven.api.RequestHeaderInterceptor;
import com.norvirex.heroeseleven.api.RequestHeaderInterceptorExternal;
import com.norvirex.heroeseleven.database.NorviRexDbOperations;
import com.norvirex.heroeseleven.model.AppConfig;
import com.norvirex.heroeseleven.model.User;
import com.norvirex.heroeseleven.util.AppConstants;
import com.norvirex.heroeseleven.util.PreferenceUtil;
import com.orhanobut.logger.AndroidLogAdapter;
import com.orhanobut.logger.Logger;
import com.truecaller.android.sdk.TrueProfile;

import org.eclipse.paho.client.mqttv3.IMqttActionListener;
import org.eclipse.paho.client.mqttv3.IMqttDeliveryToken;
import org.eclipse.paho.client.mqttv3.IMqttToken;
import org.eclipse.paho.client.mqttv3.MqttAsyncClient;
import org.eclipse.paho.client.mqttv3.MqttCallback;
import org.eclipse.paho.client.mqttv3.MqttConnectOptions;
import org.eclipse.paho.client.mqttv3.MqttException;
import org.eclipse.paho.client.mqttv3.MqttMessage;
import org.eclipse.paho.client.mqttv3.persist.MemoryPersistence;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: API clients, local database, the signed-in user and app settings kept in the
 * preference table, and the live-score (MQTT) connection.
 */
public class NorviRex extends Application {

    /**
     * Kinds of MQTT session; a MATCH session follows the live score of one match.
     */
    public enum MqttType {
        MATCH
    }

    private static final String TOPIC_MINI_SCORE_CARD = "mini_scorecard/";

    private static NorviRex app;

    public static ApiService apiClient;
    public static NorviRexApiService norviRexApiClient;
    public static NorviRexDbOperations database;

    private final Gson gson = new Gson();

    private MqttAsyncClient mqttClient;
    /** Match whose topics are subscribed once the connection is up (-1: none). */
    private int mqttMatchId = -1;

    public static NorviRex getApp() {
        return app;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        app = this;
        Logger.clearLogAdapters();
        Logger.addLogAdapter(new AndroidLogAdapter() {
            @Override
            public boolean isLoggable(int priority, String tag) {
                return BuildConfig.DEBUG;
            }
        });
        try {
            database = new NorviRexDbOperations(this);
        } catch (Exception e) {
            throw new IllegalStateException("Local database could not be opened", e);
        }
        apiClient = buildRetrofit(BuildConfig.SERVER_URL, new RequestHeaderInterceptor()).create(ApiService.class);
        norviRexApiClient = buildRetrofit(BuildConfig.SERVER_URL + "insights/", new RequestHeaderInterceptorExternal())
                .create(NorviRexApiService.class);
    }

    private static Retrofit buildRetrofit(String baseUrl, okhttp3.Interceptor interceptor) {
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(interceptor)
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(60, TimeUnit.SECONDS)
                .writeTimeout(60, TimeUnit.SECONDS)
                .build();
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                // answers reach the screens on the main thread, as Retrofit does on a device
                .callbackExecutor(command -> new android.os.Handler(android.os.Looper.getMainLooper()).post(command))
                // request bodies go out with snake_case keys, as the server reads and answers them
                .addConverterFactory(GsonConverterFactory.create(new GsonBuilder()
                        .setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                        .create()))
                .build();
    }

    public NorviRexDbOperations getDatabase() {
        return database;
    }

    private PreferenceUtil prefs() {
        return PreferenceUtil.getInstance(this, AppConstants.APP_PREF);
    }

    // ---- signed-in user

    /**
     * Stores the user JSON (with its "access_token") as the signed-in user.
     */
    public void loginUser(JsonObject userJson) {
        if (userJson == null) {
            return;
        }
        prefs().putString(AppConstants.PREF_CURRENT_USER, userJson.toString());
    }

    public void logoutCurrentUser() {
        prefs().removePreference(AppConstants.PREF_CURRENT_USER);
    }

    /**
     * The signed-in user, or null when nobody is signed in.
     */
    public User getCurrentUser() {
        String json = prefs().getString(AppConstants.PREF_CURRENT_USER);
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return User.fromJson(JsonParser.parseString(json).getAsJsonObject());
        } catch (RuntimeException e) {
            Logger.e("Stored user unreadable: %s", e);
            return null;
        }
    }

    public String getAccessToken() {
        User user = getCurrentUser();
        return user == null ? null : user.getAccessToken();
    }

    public boolean isGuestUser() {
        return getCurrentUser() == null;
    }

    // ---- app configuration

    public AppConfig getAppConfig() {
        return fromPref(AppConstants.PREF_APP_CONFIG, AppConfig.class);
    }

    public void storeAppConfig(AppConfig appConfig) {
        toPref(AppConstants.PREF_APP_CONFIG, appConfig);
    }

    // ---- Truecaller profile shared at sign-in

    public TrueProfile getTrueProfile() {
        return fromPref(AppConstants.PREF_TRUE_PROFILE, TrueProfile.class);
    }

    public void storeTrueProfile(TrueProfile trueProfile) {
        toPref(AppConstants.PREF_TRUE_PROFILE, trueProfile);
    }

    public void clearTrueProfile() {
        prefs().removePreference(AppConstants.PREF_TRUE_PROFILE);
    }

    private <T> T fromPref(String key, Class<T> type) {
        String json = prefs().getString(key);
        if (json == null || json.isEmpty()) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            Logger.e("Stored %s unreadable: %s", key, e);
            return null;
        }
    }

    private void toPref(String key, Object value) {
        if (value == null) {
            prefs().removePreference(key);
        } else {
            prefs().putString(key, gson.toJson(value));
        }
    }

    // ---- live score (MQTT)

    /**
     * Topic prefix of the mini scorecard; a match publishes on prefix + matchId.
     */
    public String getTopicMiniScoreCard() {
        return TOPIC_MINI_SCORE_CARD;
    }

    public boolean isMqttConnected() {
        return mqttClient != null && mqttClient.isConnected();
    }

    /**
     * Connects to the broker and, once connected, subscribes the topics of matchId. Every message
     * is re-broadcast locally (INTENT_BROADCAST_MQTT_DATA with EXTRA_TOPIC and EXTRA_MQTT_MSG).
     */
    public synchronized void initialiseMqtt(MqttType type, int matchId, boolean cleanSession) {
        mqttMatchId = matchId;
        if (mqttClient != null) {
            if (mqttClient.isConnected()) {
                subscribeAllTopic(matchId);
            }
            return;
        }
        try {
            final MqttAsyncClient client = new MqttAsyncClient(BuildConfig.MQTT_URL,
                    MqttAsyncClient.generateClientId(), new MemoryPersistence());
            client.setCallback(new MqttCallback() {
                @Override
                public void connectionLost(Throwable cause) {
                    Logger.d("MQTT connection lost " + cause);
                }

                @Override
                public void messageArrived(String topic, MqttMessage message) {
                    Intent intent = new Intent(AppConstants.INTENT_BROADCAST_MQTT_DATA);
                    intent.putExtra(AppConstants.EXTRA_TOPIC, topic);
                    intent.putExtra(AppConstants.EXTRA_MQTT_MSG, new String(message.getPayload()));
                    LocalBroadcastManager.getInstance(NorviRex.this).sendBroadcast(intent);
                }

                @Override
                public void deliveryComplete(IMqttDeliveryToken token) {
                }
            });
            MqttConnectOptions options = new MqttConnectOptions();
            options.setCleanSession(cleanSession);
            options.setAutomaticReconnect(true);
            mqttClient = client;
            Logger.d("MQTT connecting " + type + " match " + matchId);
            client.connect(options, null, new IMqttActionListener() {
                @Override
                public void onSuccess(IMqttToken asyncActionToken) {
                    synchronized (NorviRex.this) {
                        if (mqttClient != client) {
                            // disconnectMqtt ran while connecting
                            try {
                                client.disconnect(null, null);
                            } catch (MqttException e) {
                                Logger.d("MQTT late disconnect " + e);
                            }
                        } else if (mqttMatchId >= 0) {
                            subscribeAllTopic(mqttMatchId);
                        }
                    }
                }

                @Override
                public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                    Logger.e("MQTT connect failed: %s", exception);
                    synchronized (NorviRex.this) {
                        if (mqttClient == client) {
                            mqttClient = null;
                        }
                    }
                    closeQuietly(client);
                }
            });
        } catch (MqttException e) {
            Logger.e("MQTT init failed: %s", e);
            mqttClient = null;
        }
    }

    /**
     * Subscribes the live-score topics of matchId on the open connection.
     */
    public synchronized void subscribeAllTopic(int matchId) {
        mqttMatchId = matchId;
        if (!isMqttConnected()) {
            return;
        }
        try {
            mqttClient.subscribe(TOPIC_MINI_SCORE_CARD + matchId, 0);
        } catch (MqttException e) {
            Logger.e("MQTT subscribe failed: %s", e);
        }
    }

    /**
     * Closes the connection; forcibly skips the graceful disconnect handshake.
     */
    public synchronized void disconnectMqtt(boolean forcibly) {
        final MqttAsyncClient client = mqttClient;
        mqttClient = null;
        mqttMatchId = -1;
        if (client == null) {
            return;
        }
        try {
            if (forcibly || !client.isConnected()) {
                if (client.isConnected()) {
                    client.disconnectForcibly(0, 0);
                }
                closeQuietly(client);
            } else {
                client.disconnect(null, new IMqttActionListener() {
                    @Override
                    public void onSuccess(IMqttToken asyncActionToken) {
                        closeQuietly(client);
                    }

                    @Override
                    public void onFailure(IMqttToken asyncActionToken, Throwable exception) {
                        closeQuietly(client);
                    }
                });
            }
        } catch (MqttException e) {
            Logger.e("MQTT disconnect failed: %s", e);
            closeQuietly(client);
        }
    }

    private static void closeQuietly(MqttAsyncClient client) {
        new Thread(() -> {
            try {
                client.close(true);
            } catch (MqttException e) {
                Logger.d("MQTT close " + e);
            }
        }).start();
    }
}
