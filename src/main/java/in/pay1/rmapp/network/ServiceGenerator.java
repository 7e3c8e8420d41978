package in.pay1.rmapp.network;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class ServiceGenerator {

    private static final String BASE_URL = "https://panel.example/";

    private static Retrofit retrofit;

    /**
     * serializeNulls makes this Gson write null fields as explicit JSON nulls when it serializes.
     */
    private static Gson gson = new GsonBuilder().serializeNulls()
                                                .create();

    private static HttpLoggingInterceptor httpLoggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.BODY);
    /**
     * Calls that take longer than one minute to connect or read fail through Retrofit's onFailure.
     */
    private static OkHttpClient.Builder okHttpClientBuilder = new OkHttpClient.Builder()
            .addInterceptor(httpLoggingInterceptor)
            .readTimeout(1, TimeUnit.MINUTES)
            .connectTimeout(1, TimeUnit.MINUTES);
    private static OkHttpClient okHttpClient = okHttpClientBuilder.build();

    public static <T> T createService(Class<T> serviceClass) {
        // Built on the first call, then shared by every service interface.
        if (retrofit == null) {
            // BASE_URL must end in "/" for Retrofit. The leading "/" in ApiInterface's path
            // resolves from the host root, dropping any path in BASE_URL.
            // The system property "rmapp.base_url" points the app at another server (the API
            // stand-in on this machine); BASE_URL stays the default.
            retrofit = new Retrofit.Builder().client(okHttpClient)
                                             .baseUrl(System.getProperty("rmapp.base_url", BASE_URL))
                                             .addConverterFactory(GsonConverterFactory.create(gson))
                                             .build();
        }

        return retrofit.create(serviceClass);
    }

}
