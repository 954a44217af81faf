/*
 * Base class for the demo devices. It answers device queries with fixed values and turns every
 * account, settings and setup operation into a stream that fails with a demo-mode message.
 * Subclasses supply identity, product type and their own control methods, and build their
 * successful replies with getResponseDelay, so all demo commands share one latency. Null arguments
 * are rejected by the Kotlin parameter checks before any stream is built.
 */
package demo;

import android.content.Context;
import android.net.Uri;

import java.util.List;

import kotlin.NotImplementedError;


import app.device.DeviceType;
import devices.ModuleType;
import app.module.DeviceModule;
import app.module.ModuleInfo;
import app.user.UserSlot;
import io.reactivex.Completable;
import io.reactivex.Observable;
import io.reactivex.Single;
import kotlin.jvm.internal.Intrinsics;

public abstract class DemoDevice
implements DeviceModule {
	/**
	 * Milliseconds a demo command waits before completing; subclasses pass it to
	 * Completable.delay.
	 */
	private final int responseDelay = 100;
	private final String address = "00:11:22:AA:BB:CC";

	@Override
	public long getTimestamp() {
		// Returns the current clock time on every call, so the device always looks freshly seen.
		return System.currentTimeMillis();
	}
	@Override
	public String getProductName() {
		// Derived from the subclass's getProductType, so this name follows whichever product type
		// each subclass picks.
		return getProductType().getDisplayName();
	}

	protected final int getResponseDelay() {
		return responseDelay;
	}

	public abstract ModuleType getProductType();

	@Override
	public int getProductCode() {
		return 0;
	}
	@Override
	public int getRssi() {
		// A constant reading; no measurement is made.
		return -90;
	}
	@Override
	public int getModelId() {
		return 0;
	}
	@Override
	public boolean isPairedAsAdmin() {
		return false;
	}

	@Override
	public boolean isValidAdminPassword(String adminPassword) {
		Intrinsics.checkNotNullParameter(adminPassword, "adminPassword");
		// Every password is rejected, matching isPairedAsAdmin returning false.
		return false;
	}
	@Override
	public boolean isPairedAsUser() {
		return false;
	}
	@Override
	public Single getModuleInfo() {
		// Emits one fixed ModuleInfo as soon as it is subscribed, without the response delay.
		Single just = Single.just(new ModuleInfo(0, 0, 0, null, null, null, null, null, null, null, null, null, null, null, null, 32767, null));
		Intrinsics.checkNotNullExpressionValue(just, "just(ModuleInfo())");
		return just;
	}
	@Override
	public DeviceType getAccessState() {
		return DeviceType.PUBLIC;
	}

	@Override
	public Single hasPasswordSet(UserSlot userSlot) {
		Intrinsics.checkNotNullParameter(userSlot, "userSlot");
		// Reports a password as set for every slot.
		Single just = Single.just(Boolean.TRUE);
		Intrinsics.checkNotNullExpressionValue(just, "just(true)");
		return just;
	}
	@Override
	public Completable changeName(String name) {
		Intrinsics.checkNotNullParameter(name, "name");
		// The failure is delivered to subscribers as onError; nothing is thrown at call time, and
		// the same holds for the other demo-mode errors below.
		Completable completable = Completable.error(new Throwable("cant change device name in demo mode"));
		Intrinsics.checkNotNullExpressionValue(completable, "error(Throwable(\"cant ch\u2026vice name in demo mode\"))");
		return completable;
	}
	@Override
	public Completable changePassword(UserSlot userSlot, String password) {
		Intrinsics.checkNotNullParameter(userSlot, "userSlot");
		Intrinsics.checkNotNullParameter(password, "password");
		Completable completable = Completable.error(new Throwable("cant changePassword in demo mode"));
		Intrinsics.checkNotNullExpressionValue(completable, "error(Throwable(\"cant ch\u2026ePassword in demo mode\"))");
		return completable;
	}
	@Override
	public Completable factoryReset() {
		Completable completable = Completable.error(new Throwable("cant factoryReset in demo mode"));
		Intrinsics.checkNotNullExpressionValue(completable, "error(Throwable(\"cant factoryReset in demo mode\"))");
		return completable;
	}

	@Override
	public Observable readSettings(List keys) {
		Intrinsics.checkNotNullParameter(keys, "keys");
		// Emits only the error, so subscribers receive no settings for any key list, including an
		// empty one.
		Observable error = Observable.error(new Throwable("cant read settings in demo mode"));
		Intrinsics.checkNotNullExpressionValue(error, "error<Pair<SettingsKey, \u2026 settings in demo mode\"))");
		return error;
	}
	@Override
	public Completable saveSettings(List settings) {
		Intrinsics.checkNotNullParameter(settings, "settings");
		Completable completable = Completable.error(new Throwable("cant save settings in demo mode"));
		Intrinsics.checkNotNullExpressionValue(completable, "error(Throwable(\"cant sa\u2026 settings in demo mode\"))");
		return completable;
	}

	@Override
	public Completable factorySetup(String newName, String password) {
		// Only the password is checked here. The new name is not read.
		Intrinsics.checkNotNullParameter(password, "password");
		Completable completable = Completable.error(new Throwable("cant set factory setup in demo mode"));
		Intrinsics.checkNotNullExpressionValue(completable, "error(Throwable(\"cant se\u2026ory setup in demo mode\"))");
		return completable;
	}
	@Override
	public Observable updateFirmware(Context context, Uri fwFileUri) {
		Intrinsics.checkNotNullParameter(context, "context");
		Intrinsics.checkNotNullParameter(fwFileUri, "fwFileUri");
		StringBuilder sb = new StringBuilder();
		sb.append("An operation is not implemented: ");
		sb.append("not implemented");
		// Unlike the other unsupported operations, this throws NotImplementedError synchronously
		// instead of returning a failing stream, so callers must catch it around the call itself.
		throw new NotImplementedError(sb.toString());
	}
	@Override
	public Completable setPublicAccessState() {
		// Both access-state setters fail, so getAccessState stays PUBLIC.
		Completable completable = Completable.error(new Throwable("cant setPublicAccessState in demo mode"));
		Intrinsics.checkNotNullExpressionValue(completable, "error(Throwable(\"cant se\u2026cessState in demo mode\"))");
		return completable;
	}
	@Override
	public Completable setPrivateAccessState() {
		Completable completable = Completable.error(new Throwable("cant setPrivateAccessState in demo mode"));
		Intrinsics.checkNotNullExpressionValue(completable, "error(Throwable(\"cant se\u2026cessState in demo mode\"))");
		return completable;
	}
}
