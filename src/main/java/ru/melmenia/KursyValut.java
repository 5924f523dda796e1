/*
 * Runs the main screen: a toolbar with a navigation drawer, a two-page ViewPager with
 * TsBRFFragment and MMVBFragment, and a banner plus in-app billing unless the stored flag says ads
 * are off. onCreate builds everything, and drawer taps are routed by list position to widget
 * update broadcasts, other activities, the date dialog of tsBRFFragment or the purchase flow.
 * Dates from DateChoose arrive through OnDataChange and go to tsBRFFragment, and updateTitle
 * refreshes the pager titles. billingInit queries earlier purchases and buy starts a new one; both
 * end in listeners that verify the payload, store the flag and show or hide the banner.
 */
package ru.melmenia;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.analytics.FirebaseAnalytics;

import io.reactivex.plugins.RxJavaPlugins;

import java.util.ArrayList;

import ru.Cyvovia.ZoomOutTransformation;
import ru.melmenia.BillingUtilits.IabHelper;
import ru.melmenia.BillingUtilits.IabResult;
import ru.melmenia.BillingUtilits.Inventory;
import ru.melmenia.BillingUtilits.Purchase;

/**
 * Implements IDateChoose so that DateChoose can cast its host to it in onAttach, and IUpdateTitle
 * so that title refresh requests reach the pager adapter.
 */
public class KursyValut extends AppCompatActivity implements IDateChoose, IUpdateTitle {

	private Context context;

	private ActionBarDrawerToggle toggle;

	private View mLayout;
	/**
	 * ads and mHelper both stay null when ads were already disabled at startup. onDestroy,
	 * onPause, onResume and onActivityResult each check for null before using them.
	 */
	private AdMobController ads;
	private IabHelper mHelper;

	private TsBRFFragment tsBRFFragment;
	private MMVBFragment mmvbFragment;
	private PagerDescriptionAdapter adapter;

	/**
	 * This field is static so other classes can log through it. It is null until the first
	 * onCreate assigns it.
	 */
	public static FirebaseAnalytics mFirebaseAnalytics;

	//Обновление данных после изменения настроек
	private static final int REQUEST_CODE_UPDATE = 111;

	//Покупка
	private static final String TAG_BILLING = "DEBUG_TAG_BILLING";
	// Request code для onActivityResult из Google Play
	private static final int RC_REQUEST = 10001;
	// SKU удаления рекламы
	private static final String SKU_ADS_DISABLE = "ru.melmenia.ads.disable";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.kursy_valut);

		//RxJava специально не обрабатывает исключения.Вследствие чего при, например, разрыве сетевого соединения вылетает приложение
		RxJavaPlugins.setErrorHandler(e -> {
		});

		context = this;

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(context); //Firebase Analytics

		// Set color status bar
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// setStatusBarColor exists only from API 21, which is why the version check above is
			// needed.
			Window window = this.getWindow();
			window.setStatusBarColor(ContextCompat.getColor(this, R.color.primary_dark));
		}

		LinearLayout layout = findViewById(R.id.container_main);
		// This view is the anchor for every Snackbar shown in this activity.
		mLayout = layout;

		// Settings must be loaded before isAdsDisabled is read, both here and again when the
		// drawer list is built.
		AdsPreferencesHelper.loadSettings(context);
		if (!AdsPreferencesHelper.isAdsDisabled()) {
			//--------------billing----------------------------------------------------------------------------
			billingInit();
			//--------------billing----------------------------------------------------------------------------

			//--------------AdMob----------------------------------------------------------------------------
			ads = new AdMobController(context, layout, 0);
			//--------------AdMob----------------------------------------------------------------------------
		}

		//Создаем ListView настроек--------------------------------------------------------------------------------------------------------------
		ArrayList<ItemMenu> Menu = new ArrayList<>();
		// Entries are added in the order the click switch expects: position 0 is update and 7 is
		// exit, and 8 exists only when ads are on.
		Menu.add(new ItemMenu(getString(R.string.update),
				BitmapFactory.decodeResource(getResources(), R.drawable.update)));
		Menu.add(new ItemMenu(getString(R.string.convert),
				BitmapFactory.decodeResource(getResources(), R.drawable.convert)));
		Menu.add(new ItemMenu(getString(R.string.dateSliderTitle),
				BitmapFactory.decodeResource(getResources(), R.drawable.date)));
		Menu.add(new ItemMenu(getString(R.string.notification),
				BitmapFactory.decodeResource(getResources(), R.drawable.notification)));
		Menu.add(new ItemMenu(getString(R.string.set_kursy),
				BitmapFactory.decodeResource(getResources(), R.drawable.config)));
		Menu.add(new ItemMenu(getString(R.string.send_pril),
				BitmapFactory.decodeResource(getResources(), R.drawable.send)));
		Menu.add(new ItemMenu(getString(R.string.about_menu),
				BitmapFactory.decodeResource(getResources(), R.drawable.question)));
		Menu.add(new ItemMenu(getString(R.string.exit),
				BitmapFactory.decodeResource(getResources(), R.drawable.exit)));

		//Вкладка платной версии добавляется только в том случае, если не отключена реклама
		if (!AdsPreferencesHelper.isAdsDisabled())
			Menu.add(new ItemMenu(getString(R.string.ads_off),
					BitmapFactory.decodeResource(getResources(), R.drawable.ads_off)));

		Toolbar toolbar = findViewById(R.id.toolbar_main);
		setSupportActionBar(toolbar);
		//Создаем drawer на тулбаре--------------------------------------------------------------------------------------------------------------
		final DrawerLayout drawerLayout = findViewById(R.id.drawer_layout_main);
		// The two strings are accessibility descriptions for the open and closed drawer states.
		toggle = new ActionBarDrawerToggle(this, drawerLayout, R.string.navigation_drawer_open, R.string.navigation_drawer_close);  //Иконка меню
		toggle.setDrawerIndicatorEnabled(true);
		drawerLayout.addDrawerListener(toggle);

		//Которая отвечает за картинку в кнопке на тулбаре, чтобы менялась при открытии и закрытии drawer
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		//Создаем drawer на тулбаре--------------------------------------------------------------------------------------------------------------

		ListView lv = findViewById(R.id.lv_navigation_drawer_main);
		MyAdapterMenu adapterSett = new MyAdapterMenu(KursyValut.this, Menu);
		lv.setAdapter(adapterSett);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position is the row index in Menu, so any reordering of that list needs the same
				// change to these cases.
				switch (position) {
					case 0: // Update
						// Widget ids are stored as one string joined by '='. For "=12=34=", split
						// gives "", "12" and "34", dropping only the trailing empty piece, so the
						// empty check below skips the leading one.
						SharedPreferences sp_ = getSharedPreferences("Widget_Count_Preferences_", MODE_PRIVATE);
						String widget_IDS = sp_.getString("Widget_IDS_", "");

						if (widget_IDS != null && !widget_IDS.isEmpty()) {
							String[] items = widget_IDS.split("=");
							for (String id_items : items) {
								if (id_items.compareTo("") != 0) {
									Log.d("DEBUG_TAG", "Mеню обновление виджета № " + id_items);
									Intent updateW = new Intent(getApplicationContext(), KursyWidgetProvider.class);
									updateW.setAction("ru.melmenia.UpdateWidgetAction");
									updateW.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, Integer.valueOf(id_items));
									// The cast makes this a byte extra, so the receiver has to
									// read it as a byte.
									updateW.putExtra("IS_UPDATE_CLICK_", (byte) 2);
									sendBroadcast(updateW);
								}
							}
						}
						break;
					case 1: // Convert
						Intent intent_convert = new Intent();
						// All four extras are Strings, including rate and count, so they arrive as
						// text rather than numbers.
						intent_convert.putExtra("Code", "Empty");
						intent_convert.putExtra("Kurs", "1");
						intent_convert.putExtra("Count", "1");
						intent_convert.putExtra("Name", getString(R.string.valuta));
						intent_convert.setClass(KursyValut.this, Convert.class);
						startActivity(intent_convert);
						break;
					case 2: // DateSlider
						// Opening the date dialog is left to tsBRFFragment. A DateChoose hosted by
						// this activity reports back through OnDataChange, which forwards the date
						// to the same fragment.
						tsBRFFragment.OnDialogClick();
						break;
					case 3: // Notification
						Intent intent = new Intent();
						intent.setClass(KursyValut.this, SetNotification.class);
						startActivity(intent);
						break;
					case 4: // Настройка
						Intent intent_set_kursy = new Intent();
						intent_set_kursy.setClass(KursyValut.this, SetKursy.class);
						// REQUEST_CODE_UPDATE lets onActivityResult reload both fragments when the
						// settings screen asks for it.
						startActivityForResult(intent_set_kursy, REQUEST_CODE_UPDATE);
						break;
					case 5: // Отправить приложение
						Intent send_pril = new Intent();
						send_pril.setAction(Intent.ACTION_SEND);
						send_pril.setType("text/*");
						send_pril.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=ru.melmenia");
						// createChooser wraps the send intent so the user picks the target app
						// each time.
						send_pril = Intent.createChooser(send_pril, getString(R.string.send_pril));
						startActivity(send_pril);
						break;
					case 6: // О программе
						Intent intent_About = new Intent();
						intent_About.setClass(KursyValut.this, About.class);
						startActivity(intent_About);
						break;
					case 7: // Выход
						finish();
						break;
					case 8: // Reklama платная версия
						// buy returns false when ads are already off or when launching the flow
						// throws, and in both cases an error Snackbar is shown.
						if (!buy()) Snackbar.make(mLayout, R.string.ads_error, Snackbar.LENGTH_LONG).show();
						break;
					default:
						break;
				}
				// This runs after every position, including default, so any tap closes the drawer.
				drawerLayout.closeDrawers();
			}
		});

		//Фрагменты: ЦБРФ, ММВБ--------------------------------------------------------------------------------------------------------------------------

		if (savedInstanceState == null) {
			// tsBRFFragment is page 0 and mmvbFragment is page 1.
			tsBRFFragment = new TsBRFFragment();
			mmvbFragment = new MMVBFragment();
		} else {
			// After a restore the pages come back under the tags FragmentPagerAdapter gave them.
			tsBRFFragment = (TsBRFFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_main + ":0");
			mmvbFragment = (MMVBFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager_main + ":1");
		}

		// List order is page order, which matches the :0 and :1 tags used when restoring.
		ArrayList<Fragment> fragments = new ArrayList<>();
		fragments.add(tsBRFFragment);
		fragments.add(mmvbFragment);

		adapter = new PagerDescriptionAdapter(getSupportFragmentManager(), fragments);
		ViewPager pager = findViewById(R.id.pager_main);
		// With two pages and a limit of one, the page that is off screen stays created while the
		// other is shown.
		pager.setOffscreenPageLimit(1);
		pager.setAdapter(adapter);
		pager.setPageTransformer(true, new ZoomOutTransformation()); //Добавляем анимацию перехода (Transformations)
	}

	@Override
	public void OnDataChange(int day, int month, int year) {
		// The month already arrives 1-based from DateChoose.
		tsBRFFragment.OnDataChange(day, month, year);
	}

	/**
	 * adapter is null until onCreate builds the pager, so an earlier call does nothing.
	 */
	@Override
	public void updateTitle() {
		// Если динамические title
		if (adapter != null) adapter.updateTitleDate();
	}

	/**
	 * Чтобы toggle (drawer) работал стандартно
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toggle claims the home button tap to open or close the drawer, and every other item
		// goes to the default handling.
		if (toggle.onOptionsItemSelected(item)) {
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * вращение экрана
	 */
	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Syncing after onCreate's restore makes the indicator match whether the drawer came back
		// open or closed.
		toggle.syncState();
	}

	//Вращение экрана
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// This lets the toggle reload its indicator for the new configuration.
		toggle.onConfigurationChanged(newConfig);
	}

	/**
	 * РЕКЛАМА-------------------------------------------------------------------------------------------------------------------
	 */

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Освобождаем ресурсы баннера при уничтожении активити
		if (ads != null) ads.onDestroy();

		// Disposing mHelper and then setting it to null sends later activity results straight to
		// super in onActivityResult.
		if (mHelper != null) mHelper.dispose();
		mHelper = null;
	}

	@Override
	public void onPause() {
		// Приостанавливаем обновление баннера
		if (ads != null) ads.onPause();
		// The banner is paused before super.onPause and resumed after super.onResume, which keeps
		// the two calls in mirrored order.
		super.onPause();
	}

	@Override
	public void onResume() {
		// Возобновляем обновление баннера
		super.onResume();
		if (ads != null) ads.onResume();
	}

	/**
	 * Starts the purchase of the ad-free SKU. It returns true once the flow is launched, and false
	 * if ads are already off or anything in the launch throws.
	 */
	private boolean buy() {
		if (!AdsPreferencesHelper.isAdsDisabled()) {
			int keySize = 1;
			try {
				//В момент покупки отправляем дополнительную информацию
				String payload = "MelmeNia ads Free Code - " + Utilits.GetBASE64_PUBLIC_KEY(keySize);
				// The payload is compressed before it is sent. verifyDeveloperPayload decompresses
				// it and compares it with the same text built with keySize 1, so both keySize
				// values must stay equal.
				payload = CompressorString.compressString(payload);
				if (payload.length() > 256)
					Snackbar.make(mLayout, "Error! Мах 256!", Snackbar.LENGTH_LONG).show();
				// RC_REQUEST tags the result so that mHelper.handleActivityResult in
				// onActivityResult can claim it.
				mHelper.launchPurchaseFlow(this, SKU_ADS_DISABLE, RC_REQUEST,
						mPurchaseFinishedListener, payload);
			} catch (Exception e) {
				return false;
			}
			return true;
		}
		return false;
	}

	// Listener проверки покупки. Если покупка удачна, отключаем рекламу-----------------------------------------------------------------------------
	private final IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener
			= new IabHelper.OnIabPurchaseFinishedListener() {
		@Override
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			Log.d(TAG_BILLING, "Purchase finished: " + result + ", purchase: "
					+ purchase);

			// A failed result, or a payload that does not verify, returns without changing the
			// stored flag or the banner.
			if (result.isFailure()) {
				return;
			}
			if (!verifyDeveloperPayload(purchase)) {
				return;
			}

			Log.d(TAG_BILLING, "Purchase successful.");

			// Only the ad-free SKU changes state: the flag is saved first and ads.show is called
			// after it. Any other SKU is logged as successful and then ignored.
			if (purchase.getSku().compareTo(SKU_ADS_DISABLE) == 0) {
				// Отключение рекламы после покупки
				Log.d(TAG_BILLING, "Purchase for disabling ads done. Congratulating user.");
				Snackbar.make(mLayout, R.string.ads_are_off, Snackbar.LENGTH_LONG).show();
				AdsPreferencesHelper.savePurchase(context, AdsPreferencesHelper.Purchase.DISABLE_ADS, true);
				ads.show(!AdsPreferencesHelper.isAdsDisabled());
			}
		}
	};

	// Listener проверки покупки при запуске приложения. Если найдена покупка, отключаем рекламу---------------------------------------------------------------
	private final IabHelper.QueryInventoryFinishedListener mGotInventoryListener
			= new IabHelper.QueryInventoryFinishedListener() {
		public void onQueryInventoryFinished(IabResult result, Inventory inventory) {

			Log.d(TAG_BILLING, "Query inventory finished.");

			// A failed query saves nothing, so the flag loaded at startup stays as it was.
			if (result.isFailure()) {
				Log.d(TAG_BILLING, "Failed to query inventory: " + result);
				return;
			}

			Log.d(TAG_BILLING, "Query inventory was successful.");

			// Проверка размещения в инвентаре

			Purchase ads_rebmoveProduct = inventory.getPurchase(SKU_ADS_DISABLE);

			// The result starts as false, so when there is no purchase for the SKU, or its payload
			// fails verification, false is saved before ads.show runs.
			boolean isSuccessfulVerification = false;
			if (ads_rebmoveProduct != null) {
				isSuccessfulVerification = verifyDeveloperPayload(ads_rebmoveProduct);
			}
			AdsPreferencesHelper.savePurchase(context, AdsPreferencesHelper.Purchase.DISABLE_ADS, isSuccessfulVerification);

			//Отключаем или включаем рекламу
			ads.show(!AdsPreferencesHelper.isAdsDisabled());
		}
	};
	/**
	 * BILLING-----------------------------------------------------------------------------
	 */

	private void billingInit() {
		// Получение открытого ключа для IAB.
		int keySize = 3;
		// The key for IabHelper is fetched with a different argument than the payload key used in
		// buy and verifyDeveloperPayload.
		String base64EncodedPublicKey = Utilits.GetBASE64_PUBLIC_KEY(keySize);

		// Создаем помощника покупки для связи с Google Play
		mHelper = new IabHelper(this, base64EncodedPublicKey);

		// Отладочное ведение журнала отключено
		mHelper.enableDebugLogging(false);

		// Запуск настройки. Это асинхронная операция; он начнется
		// запустить настройку и вызовет ваш IabHelper.OnIabSetupFinishedListener
		// метод, как только это будет сделано. Важно отключить помощник, когда закончишь.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			// Only a successful setup goes on to query owned purchases, and that result arrives in
			// mGotInventoryListener.
			public void onIabSetupFinished(IabResult result) {
				// Есть ли проблемы в In-Billing
				if (!result.isSuccess()) {
					//Проблема с установкой в приложении
					Log.d(TAG_BILLING, "Problem setting up In-app Billing: " + result);
					return;
				}

				// Проверка на покупку
				mHelper.queryInventoryAsync(mGotInventoryListener);
			}
		});
		// This is logged right after startSetup returns, which may be before onIabSetupFinished
		// runs.
		Log.d(TAG_BILLING, "billingInit finished.");
	}

	//нажатие обновить итем при изменении настройки приложения----------------------------------------------------------------------------------------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		//Выбор обновления с сервера
		if (requestCode == REQUEST_CODE_UPDATE && data != null) {
			// Only a true settings_update flag reloads both fragments and stops here. Any other
			// result falls through to the billing check below.
			if (data.getBooleanExtra("ru.melmenia.settings_update", false)) {
				if (tsBRFFragment != null) tsBRFFragment.updateData();
				if (mmvbFragment != null) mmvbFragment.updateData();
				return;
			}
		}
		//проверяем результат покупки; если IabHelper его не обработал, обрабатываем обычным образом
		if (mHelper == null || !mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// mHelper is null when ads were off at startup or after onDestroy, and then every
			// result goes to the default handling.
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG_BILLING, "onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * Чтобы проверить что payload из покупки действительный, а значит и покупка
	 *
	 * @param p покупка
	 * @return true, если payload действительный
	 */
	private boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		try {
			// A payload that fails to decompress becomes the exception text, which does not match
			// the expected string, so verification returns false.
			payload = CompressorString.uncompressString(payload);
		} catch (Exception e) {
			payload = e.toString();
		}

		int keySize = 1;

		// contentEquals compares the decompressed text character by character with the prefix plus
		// key, built the same way as in buy.
		return payload.contentEquals("MelmeNia ads Free Code - " + Utilits.GetBASE64_PUBLIC_KEY(keySize));
	}
}
