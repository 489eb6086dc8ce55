package com.ralvotia.maintenancecommunity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.auth.FirebaseAuth;
import com.ralvotia.maintenancecommunity.Service.APIService;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Runs each test against a fresh backend stand-in, with the host's part done as the launcher does. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppTestBase {

    protected BackendServer backend;
    protected Context context;

    @Before
    public void startHost() throws Exception {
        backend = AppHost.startBackend(0);
        AppHost.install();
        context = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopHost() {
        FirebaseAuth.getInstance().signOut();
        backend.stop();
    }

    /** Stores a seeded user's id as a signed-in user has it (the key SplashScreenActivity writes). */
    protected void signIn(String userId) {
        prefs().edit().putString("userId", userId).commit();
    }

    protected SharedPreferences prefs() {
        return context.getSharedPreferences("sharedPreferences", Context.MODE_PRIVATE);
    }

    protected static int count(RecyclerView list) {
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    /** Lays a vertical list out in full and returns its row i. */
    protected static View laidOutRow(RecyclerView list, int i) {
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 720, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** Binds the adapter's item 0 into a new row whose image views (ids) show a picture, as a recycled row does; returns those views. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    protected static List<ImageView> bindRecycled(RecyclerView.Adapter adapter, ViewGroup parent, int... ids) {
        RecyclerView.ViewHolder row = adapter.createViewHolder(parent, 0);
        List<ImageView> images = new ArrayList<>();
        for (int id : ids) {
            ImageView image = row.itemView.findViewById(id);
            image.setImageDrawable(new ColorDrawable(Color.RED));
            images.add(image);
        }
        adapter.bindViewHolder(row, 0);
        return images;
    }

    protected static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    protected <T extends Activity> T start(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    protected <T extends Activity> T start(Class<T> type) {
        return start(type, new Intent(context, type));
    }

    /** Runs the main looper until the condition holds (HTTP replies come on other threads). */
    protected void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(50);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    /** Lets pending calls finish, where a test checks that nothing happened. */
    protected void settle() throws InterruptedException {
        AppHost.idle(1000);
    }

    /** A direct call to the backend stand-in through the app's own APIService. */
    protected static APIService api() {
        return new Retrofit.Builder().baseUrl(SplashScreenActivity.domain)
                .addConverterFactory(GsonConverterFactory.create()).build().create(APIService.class);
    }

    protected static <T> T body(Call<T> call) throws Exception {
        return call.execute().body();
    }
}
