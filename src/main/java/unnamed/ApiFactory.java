/*
 * Builds Retrofit ApiService clients for five fixed base URLs and hands out one cached service per
 * URL through static getters. Each getter goes through the lazily created singleton to getService,
 * which builds a Retrofit on first use and returns the cached service afterwards. ResultCallback
 * is how results reach callers.
 */
package unnamed;

import android.support.v4.util.ArrayMap;

import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.logging.HttpLoggingInterceptor;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiFactory {

	private ApiFactory() {
	}

	public static ApiService getMainApi() {
		return InstanceHolder.INSTANCE.getService("https://api.service.example/iot/v1/");
	}

	public static ApiService getUserApi() {
		return InstanceHolder.INSTANCE.getService("https://api.service.example/iot-user/v1/");
	}

	public static ApiService getBindApi() {
		return InstanceHolder.INSTANCE.getService("https://api.service.example/iot-bind/v1/");
	}

	public static ApiService getPushApi() {
		return InstanceHolder.INSTANCE.getService("https://api.service.example/iot-push/v1/");
	}

	public static ApiService getUaaApi() {
		return InstanceHolder.INSTANCE.getService("https://api.service.example/uaa/");
	}

	private static final ArrayMap<String, ApiService> serviceCache = new ArrayMap<>();

	/**
	 * The cache key is the exact base URL string, so each getter gets its own service and its own
	 * OkHttpClient, built once and reused.
	 */
	private ApiService getService(String baseUrl) {

		if (serviceCache.containsKey(baseUrl)) {
			return serviceCache.get(baseUrl);
		} else {
			ApiService service = buildRetrofit(baseUrl).create(ApiService.class);
			serviceCache.put(baseUrl, service);
			return service;
		}
	}

	private Retrofit buildRetrofit(String baseUrl) {

		// HeaderInterceptor is added as an application interceptor, so it runs once per call. The
		// network-level logging interceptor is set to NONE and logs nothing.
		HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor().setLevel(HttpLoggingInterceptor.Level.NONE);
		OkHttpClient client = new OkHttpClient.Builder()
				.addInterceptor(new HeaderInterceptor())
				.addNetworkInterceptor(loggingInterceptor)
				.build();

		return new Retrofit.Builder()
				.baseUrl(baseUrl)
				.addConverterFactory(GsonConverterFactory.create())
				.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
				.client(client)
				.build();
	}

	static class InstanceHolder {

		private static final ApiFactory INSTANCE = new ApiFactory();
	}

	public interface ResultCallback<D, E> {

		void onSuccess(D data, Map<String, String> headers);

		void onError(E error);
	}
}
