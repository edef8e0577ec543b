/*
 * Exposes remote-device state from the shared RemoteDeviceManager to a screen and turns user
 * actions into one-shot events. The connection, button-visibility and device-list LiveData are
 * fetched from the manager only on the first call of their getters and cached afterwards.
 * connectRemoteDevice and onRemoteDeviceSelected write to two SingleLiveEvent fields, one carrying
 * the chosen device and one a bare signal, which observers consume as events.
 */
package cz.o2.o2tv.viewmodel;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;

import cz.o2.o2tv.config.SingleLiveEvent;
import cz.o2.o2tv.remote.RemoteDeviceManager;
import cz.o2.o2tv.core.models.view.remote.RemoteDevice;

import java.util.List;

import kotlin.Lazy;
import kotlin.LazyKt;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.PropertyReference1Impl;
import kotlin.jvm.internal.Reflection;
import kotlin.reflect.KProperty;

public final class RemoteDeviceViewModel extends AndroidViewModel {
   /**
    * Property metadata for the three lazy getters.
    */
   static final KProperty[] delegatedProperties = new KProperty[]{(KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteDeviceViewModel.class), "currentSessionIsActiveData", "getCurrentSessionIsActiveData()Landroidx/lifecycle/LiveData;")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteDeviceViewModel.class), "remoteButtonVisibilityData", "getRemoteButtonVisibilityData()Landroidx/lifecycle/LiveData;")), (KProperty)Reflection.property1(new PropertyReference1Impl(Reflection.getOrCreateKotlinClass(RemoteDeviceViewModel.class), "remoteDevicesData", "getRemoteDevicesData()Landroidx/lifecycle/LiveData;"))};
   private final Lazy currentSessionIsActiveDataDelegate;
   private final Lazy remoteButtonVisibilityDataDelegate;
   /**
    * One-shot event carrying the device a screen should open; set by both the connect and the
    * select paths.
    */
   private final SingleLiveEvent<RemoteDevice> remoteDeviceData;
   private final Lazy remoteDevicesDataDelegate;
   /**
    * Bare one-shot signal fired through call() rather than with a value.
    */
   private final SingleLiveEvent<Boolean> sessionActiveData;
   /**
    * Points at the manager singleton, so every instance of this view model reads the same
    * connection and device state.
    */
   private RemoteDeviceManager viewModelState;

   public RemoteDeviceViewModel(Application application) {
      super(application);
      this.viewModelState = RemoteDeviceManager.INSTANCE;
      this.sessionActiveData = new SingleLiveEvent<>();
      this.remoteDeviceData = new SingleLiveEvent<>();
      // Each lazy reads the manager only when its getter is first called; later calls return the
      // cached LiveData.
      this.currentSessionIsActiveDataDelegate = LazyKt.lazy(new Function0<LiveData<Boolean>>() {
         @Override
         public final LiveData<Boolean> invoke() {
            return viewModelState.getConnected();
         }
      });
      this.remoteButtonVisibilityDataDelegate = LazyKt.lazy(new Function0<LiveData<Boolean>>() {
         @Override
         public final LiveData<Boolean> invoke() {
            return viewModelState.getEnabled();
         }
      });
      this.remoteDevicesDataDelegate = LazyKt.lazy(new Function0<LiveData<List<RemoteDevice>>>() {
         @Override
         public final LiveData<List<RemoteDevice>> invoke() {
            return viewModelState.getDevices();
         }
      });
   }

   public final LiveData<Boolean> getCurrentSessionIsActiveData() {
      Lazy delegate = this.currentSessionIsActiveDataDelegate;
      return (LiveData)delegate.getValue();
   }

   public final LiveData<Boolean> getRemoteButtonVisibilityData() {
      Lazy delegate = this.remoteButtonVisibilityDataDelegate;
      return (LiveData)delegate.getValue();
   }

   public final SingleLiveEvent<RemoteDevice> getRemoteDeviceData() {
      return this.remoteDeviceData;
   }

   public final LiveData<List<RemoteDevice>> getRemoteDevicesData() {
      Lazy delegate = this.remoteDevicesDataDelegate;
      return (LiveData)delegate.getValue();
   }

   public final SingleLiveEvent<Boolean> getSessionActiveData() {
      return this.sessionActiveData;
   }

   /**
    * Only an exact true connection value takes the first branch; null or false fire the session
    * signal instead.
    */
   public final void connectRemoteDevice() {
      if(Intrinsics.areEqual(this.viewModelState.getConnected().getValue(), Boolean.valueOf(true))) {
         // When connected but no device is selected, nothing is emitted.
         RemoteDevice selectedDevice = (RemoteDevice)this.viewModelState.getSelectedDevice().getValue();
         if(selectedDevice != null) {
            this.remoteDeviceData.setValue(selectedDevice);
         }
      } else {
         this.sessionActiveData.call();
      }

   }

   public final void onRemoteDeviceSelected(RemoteDevice remoteDevice) {
      // Events fire only when the manager accepts the selection; the session signal is sent before
      // the device event.
      if(this.viewModelState.selectDevice(remoteDevice)) {
         this.sessionActiveData.call();
         // The picked device is handed on like the connected one, so a cast device opens its screen.
         this.remoteDeviceData.setValue(remoteDevice);
      }

   }
}
