package demo;

import android.content.Context;
import android.net.Uri;

import java.util.List;

import o1.i_2;

import t0.b_2;
import t0.j_2;
import t0.p_2;

import app.device.DeviceType;
import devices.ModuleType;
import app.module.DeviceModule;
import modules.ModuleInfo;
import user.UserSlot;

/**
 * Base for the simulated devices. Reads return fixed idle values. Each operation a subclass does
 * not override is refused with a Throwable whose message names that operation.
 */
public abstract class DemoDevice
implements DeviceModule {
	/**
	 * Every subclass delays its successful results by this many milliseconds, so all simulated
	 * commands answer after the same 100 ms.
	 */
	private final int responseDelay = 100;
	private final String address = "00:11:22:AA:BB:CC";

	@Override
	public long getTimestamp() {
		// This is read from the clock on every call, so two reads never return a stored value.
		return System.currentTimeMillis();
	}
	@Override
	public String getKey() {
		// The key comes only from the product type, so two instances of the same subclass share
		// one key.
		return getProductType().getDisplayName();
	}

	protected final int getResponseDelay() {
		return responseDelay;
	}

	public abstract ModuleType getProductType();

	@Override
	public int getType() {
		return 0;
	}
	@Override
	public int getMode() {
		return -90;
	}
	@Override
	public int getLevel() {
		return 0;
	}
	@Override
	public boolean isEnabled() {
		return false;
	}

	@Override
	public boolean isSupported(String adminPassword) {
		y1.f_2.e(adminPassword, "adminPassword");
		return false;
	}
	@Override
	public boolean isConnected() {
		return false;
	}
	@Override
	public p_2 getState() {
		// A new placeholder info is built on each call. Nothing in it follows the subclass's
		// simulated state.
		p_2 just = p_2.d(new ModuleInfo(0, 0, 0, null, null, null, null, null, null, null, null, null, null, null, null, 32767, null));
		y1.f_2.d(just, "just(ModuleInfo())");
		return just;
	}
	@Override
	public DeviceType getConfig() {
		return DeviceType.PUBLIC;
	}

	@Override
	public p_2 fetch(UserSlot userSlot) {
		y1.f_2.e(userSlot, "userSlot");
		// Reports success for any slot without reading or storing it.
		p_2 just = p_2.d(Boolean.TRUE);
		y1.f_2.d(just, "just(true)");
		return just;
	}
	@Override
	public b_2 select(String name) {
		y1.f_2.e(name, "name");
		// The name is checked, then refused. It never changes getLabel.
		b_2 completable = b_2.j(new Throwable("cant change device name in demo mode"));
		y1.f_2.d(completable, "error(Throwable(\"cant ch\u2026vice name in demo mode\"))");
		return completable;
	}
	@Override
	public b_2 sendRequest(UserSlot userSlot, String password) {
		y1.f_2.e(userSlot, "userSlot");
		y1.f_2.e(password, "password");
		b_2 completable = b_2.j(new Throwable("cant changePassword in demo mode"));
		y1.f_2.d(completable, "error(Throwable(\"cant ch\u2026ePassword in demo mode\"))");
		return completable;
	}
	@Override
	public b_2 reset() {
		b_2 completable = b_2.j(new Throwable("cant factoryReset in demo mode"));
		y1.f_2.d(completable, "error(Throwable(\"cant factoryReset in demo mode\"))");
		return completable;
	}

	@Override
	public j_2 applyProfiles(List keys) {
		y1.f_2.e(keys, "keys");
		j_2 error = j_2.l(new Throwable("cant read settings in demo mode"));
		y1.f_2.d(error, "error<Pair<SettingsKey, \u2026 settings in demo mode\"))");
		return error;
	}
	@Override
	public b_2 setValues(List settings) {
		y1.f_2.e(settings, "settings");
		b_2 completable = b_2.j(new Throwable("cant save settings in demo mode"));
		y1.f_2.d(completable, "error(Throwable(\"cant sa\u2026 settings in demo mode\"))");
		return completable;
	}

	@Override
	public b_2 sendCommand(String command, String password) {
		// Only the password is checked here. The command value is not read.
		y1.f_2.e(password, "password");
		b_2 completable = b_2.j(new Throwable("cant set factory setup in demo mode"));
		y1.f_2.d(completable, "error(Throwable(\"cant se\u2026ory setup in demo mode\"))");
		return completable;
	}
	@Override
	public j_2 importFile(Context context, Uri fwFileUri) {
		y1.f_2.e(context, "context");
		y1.f_2.e(fwFileUri, "fwFileUri");
		StringBuilder sb = new StringBuilder();
		sb.append("An operation is not implemented: ");
		sb.append("not implemented");
		throw new i_2(sb.toString());
	}
	@Override
	public b_2 start() {
		b_2 completable = b_2.j(new Throwable("cant setPublicAccessState in demo mode"));
		y1.f_2.d(completable, "error(Throwable(\"cant se\u2026cessState in demo mode\"))");
		return completable;
	}
	@Override
	public b_2 stop() {
		b_2 completable = b_2.j(new Throwable("cant setPrivateAccessState in demo mode"));
		y1.f_2.d(completable, "error(Throwable(\"cant se\u2026cessState in demo mode\"))");
		return completable;
	}
}
