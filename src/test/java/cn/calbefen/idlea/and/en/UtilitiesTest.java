package cn.calbefen.idlea.and.en;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import cn.calbefen.common.model.PayChannelType;
import cn.calbefen.common.type.MoneyType;
import cn.calbefen.common.util.AppInfoUtil;
import cn.calbefen.common.util.ResourceUtil;
import cn.calbefen.common.util.UnzipAssets;

import com.jalbenex.payment.utils.PaymentUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The utilities, and the rules of their look-ups, defaults and unpacking. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

	private final Context context = RuntimeEnvironment.getApplication();

	@Test
	public void utilitiesReadWriteFormatAndLookUp() throws Exception {
		String xml = "<info><name>idle</name><ver>1</ver></info>";
		assertEquals("idle", AppInfoUtil.getXmlValue(xml, "name"));
		assertEquals("", AppInfoUtil.getXmlValue(xml, "none"));
		assertEquals("<info><name>idle</name><ver>2</ver></info>", AppInfoUtil.setXmlValue(xml, "ver", "2"));
		assertEquals("<info><name>idle</name><ver>1</ver><lang>vi</lang></info>", AppInfoUtil.setXmlValue(xml, "lang", "vi"));

		assertEquals("1,234,567.89", PaymentUtils.formatMoney(123456789));
		assertEquals("1,234,567", PaymentUtils.formatInteger(1234567));
		assertEquals("Đồng 1€", PaymentUtils.readStreamAsString(
				new ByteArrayInputStream("Đồng 1€".getBytes(StandardCharsets.UTF_8))));

		PaymentUtils.saveEncryptedPref(context, "0912345678", "mol_prefs", "phone");
		String stored = context.getSharedPreferences("mol_prefs", Context.MODE_PRIVATE).getString("phone", "");
		assertFalse(stored.isEmpty() || stored.contains("0912345678"));
		assertEquals("0912345678", PaymentUtils.getDecryptedPref(context, "mol_prefs", "phone"));

		ReflectionHelpers.setStaticField(PaymentUtils.class, "toast", null);
		PaymentUtils.showToast("first", context);
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		PaymentUtils.showToast("second", context);
		assertEquals("second", ShadowToast.getTextOfLatestToast());
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());

		TelephonyManager telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(telephony).setSimOperator("");
		shadowOf(telephony).setNetworkOperator("45204");
		assertEquals("45204", PaymentUtils.getOperatorName(context));
		shadowOf(telephony).setSimOperator("45201");
		assertEquals("45201", PaymentUtils.getOperatorName(context));

		assertEquals(R.drawable.backimage, ResourceUtil.getDrawableId(context, "backimage"));
		assertEquals("Enter your e-mail address", ResourceUtil.getString(context, "payment_tip_01"));
		assertTrue(ResourceUtil.getLayoutId(context, "edittext") != 0);
		assertTrue(ResourceUtil.getId(context, "et_firstname") != 0);
		assertEquals(0, ResourceUtil.getDrawableId(context, "no_such_image"));
	}

	@Test
	public void paymentPreferencesFallBackToTheMolDefaults() throws Exception {
		assertEquals("123456", PaymentUtils.getDecryptedPref(context, "mol_phone_num", "value"));
		assertEquals("user@mail.example", PaymentUtils.getDecryptedPref(context, "mol_email", "value"));
		assertEquals("", PaymentUtils.getDecryptedPref(context, "mol_other", "value"));

		PaymentUtils.saveEncryptedPref(context, "me@idle.example", "mol_email", "value");
		assertEquals("me@idle.example", PaymentUtils.getDecryptedPref(context, "mol_email", "value"));
	}

	@Test
	public void unzipWritesTheEntriesIntoTheOutputDirectoryUnlessKept() throws Exception {
		File out = new File(context.getCacheDir(), "unzipped");
		UnzipAssets.unZip(context, "yyyres.zip", out.getPath(), true);
		assertEquals("1\n", read(new File(out, "sdk_version.txt")));
		assertEquals("sdk resources 1\n", read(new File(out, "yyyres/readme.txt")));
		assertFalse(new File(context.getFilesDir(), "readme.txt").exists());

		Files.write(new File(out, "sdk_version.txt").toPath(), "kept".getBytes(StandardCharsets.UTF_8));
		UnzipAssets.unZip(context, "yyyres.zip", out.getPath(), false);
		assertEquals("kept", read(new File(out, "sdk_version.txt")));
	}

	@Test
	public void moneyAndPayChannelLookUps() {
		assertEquals(MoneyType.CNY, MoneyType.getById(1));
		assertNull(MoneyType.getById(41));
		assertNull(MoneyType.getById(null));

		assertEquals(PayChannelType.BRIVETOR, PayChannelType.getById(63));
		assertEquals(PayChannelType.JUNWANG, PayChannelType.getById(22));
		assertNull(PayChannelType.getById(99));
		assertNull(PayChannelType.getById(null));

		PayChannelType[] tw = PayChannelType.getTWPayChannel();
		assertArrayEquals(new PayChannelType[] {PayChannelType.TW_HINET, PayChannelType.TW_IMONEY,
				PayChannelType.TW_MYCARD, PayChannelType.GOOGLE_PLAY, null, null, null, null, null, null}, tw);
	}

	private static String read(File file) throws Exception {
		return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
	}
}
