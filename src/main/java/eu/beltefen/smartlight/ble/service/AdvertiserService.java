/*
 * Sends BLE advertisements that carry a byte array as manufacturer data under id 0x3A3A, each
 * stopped after a timeout kept by the service. prepareAdvService must run first: it gets the
 * advertiser, records whether the hardware supports several ads at once and creates callbackQueue,
 * which maps each running payload array to its AdvertiseCallback. Single sends keep one current
 * payload in data, stop the earlier ad before starting and end through an RxJava timer. Multi
 * sends either run side by side with a java.util.Timer each or, without hardware support, are
 * queued on SingleAdvertiserThread, where each one holds the thread for its timeout. Timeouts and
 * start failures are reported through AdvertisingServiceCallback.
 */
package eu.beltefen.smartlight.ble.service;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseData;
import android.bluetooth.le.AdvertiseSettings;
import android.bluetooth.le.BluetoothLeAdvertiser;
import android.content.Context;
import android.util.ArrayMap;
import android.util.Log;
import android.widget.Toast;

import eu.beltefen.smartlight.R;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

public class AdvertiserService implements SingleAdvertiserThread.FinishCallback {

    public static final String ADVERTISING_FAILED="com.example.android.bluetoothadvertisements.advertising_failed";
    public static final String ADVERTISING_FAILED_EXTRA_CODE="failureCode";
    public static final int ID_ADVERTISING_TIMED_OUT=6;
    private final static String TAG = "AdvertiserService";
    private BluetoothLeAdvertiser mBluetoothLeAdvertiser;
    /**
     * Keys are byte arrays, which are hashed and compared by identity, so lookups and removals
     * only match the same array instance that started the ad, not an equal copy.
     */
    private ArrayMap<byte[],AdvertiseCallback> callbackQueue;
    private SingleAdvertiserThread mSingleThread;
    /**
     * Can be forced to false by forceStartSingleThreadAdv; backupMultiSupported keeps the value
     * read from the adapter.
     */
    private boolean multiAdvertiseSupported;
    private boolean backupMultiSupported;
    /**
     * Payload of the running single ad, or null when none is running; preData keeps the last
     * stopped single payload for the repeat check.
     */
    private byte[] data;
    private byte[] preData;
    private AdvertisingServiceCallback mAdvertiseServiceCallback;
    /**
     * Handle of the single-send timeout; doFinally sets it back to null when the timer fires or is
     * disposed.
     */
    private Disposable timer;
    private static final int MANUFACTURER_ID=0x3A3A;
    /**
     * Set only while stopAdvertising is stopping an ad; a single stop and the forced stop in
     * startSingleAdvertising are skipped while it is set.
     */
    private boolean stopping=false;

    public interface AdvertisingServiceCallback {
        void onAdvertiserTimeout();
        void onAdvertiserStartFailure(int error,byte[] identifier);
    }

    /**
     * Fifteen seconds in milliseconds, the unit both timers use.
     */
    public static int DEFAULT_TIMEOUT=15*1000;

    private AdvertiserService(){
    }

    public static AdvertiserService newInstance(){
        return new AdvertiserService();
    }

    /**
     * 激活正常模式广播的设备初始化
     * @param application
     */
    public void prepareAdvService(Context application){
        // Full setup runs only while the advertiser is null; later calls only restart the single
        // thread if it has ended.
        if(mBluetoothLeAdvertiser==null){
            BluetoothManager bluetoothManager =
                (BluetoothManager)application.getSystemService(Context.BLUETOOTH_SERVICE);
            if(null!=bluetoothManager){
                BluetoothAdapter bluetoothAdapter =
                        bluetoothManager.getAdapter();
                if(bluetoothAdapter!=null){
                    mBluetoothLeAdvertiser =
                            bluetoothAdapter.getBluetoothLeAdvertiser();

                    multiAdvertiseSupported =
                            bluetoothAdapter.isMultipleAdvertisementSupported();

                    backupMultiSupported=multiAdvertiseSupported;

                    initializeCallbackQueue();
                }else{
                    // The advertiser stays null here, so isAdvertingSupported returns false and a
                    // later call tries the setup again.
                    Toast.makeText(application,application.getString(R.string.error_bt_null),
                            Toast.LENGTH_LONG).show();
                }
            }else{
                Toast.makeText(application,application.getString(R.string.error_bt_null),
                        Toast.LENGTH_LONG).show();
            }
        }else{
            startSingleThreadIfNeeded();
        }
    }

    /**
     * 取消正常模式广播的设备初始化
     */
    public void cleanUpAdvService(){
        // The queue is cleared while the advertiser is still there to stop what runs.
        try {
            clearCallbackQueue();
        } catch (Exception e) {
            Log.e(TAG, e.getMessage());
        }
        // With the advertiser null, the next prepareAdvService runs the full setup again and
        // recreates the queue.
        mBluetoothLeAdvertiser =null;
        mAdvertiseServiceCallback=null;
    }

    /**
     * Installing the callback is what makes timeouts and start failures reach the caller.
     */
    public void initializeAdvService(AdvertisingServiceCallback callback){
        startSingleThreadIfNeeded();
        mAdvertiseServiceCallback=callback;
    }

    /**
     * Without multi-advertise support, starts the single thread unless one is already running.
     */
    private void startSingleThreadIfNeeded(){
        if(!multiAdvertiseSupported&&mSingleThread==null){
            mSingleThread=new SingleAdvertiserThread(this);
            mSingleThread.start();
        }
    }

    /**
     * 关掉在运行的正常广播
     */
    public void finishAdvService(){
        // With no single thread left, the else branch finds nothing to stop.
        if(!multiAdvertiseSupported&&mSingleThread!=null){
            Runnable runnable=
                () -> mSingleThread.forceStop();
            mSingleThread.postEvent(runnable);
        }else{
            // Reached when multi support is on, for example after resetMultiThreadSupport left a
            // thread started by forceStartSingleThreadAdv; that thread gets stopAfterFinish
            // instead of forceStop.
            if(mSingleThread!=null){
                Runnable runnable=
                () -> mSingleThread.stopAfterFinish();
                mSingleThread.postEvent(runnable);
            }
        }
    }

    /**
     * Has the side effect of running prepareAdvService; true once an advertiser was obtained.
     */
    public boolean isAdvertingSupported(Context context){
        prepareAdvService(context);
        if(null!= mBluetoothLeAdvertiser){
            return true;
        }else{
            return false;
        }
    }

    /**
     * 开始单线广播
     * @param timeout 广播超时
     * @param mode 广播模式
     * @param content 广播的数据
     * @param skipRepeats 是否跳过与当前或上次相同的数据
     */
    public synchronized void startSingleAdvertising(int timeout,int mode,byte[] content,boolean skipRepeats){
        // Arrays.equals compares contents. Example: after array P is stopped, data is null and
        // preData is P, so sending an array equal to P is skipped; while an ad is running, an
        // array equal to data is skipped.
        if(skipRepeats){
            if(this.data==null&&Arrays.equals(content,preData)){
                Log.d(TAG,"No Repeat Stop.");
                return;
            }else{
                if(data!=null&&Arrays.equals(content,data)){
                    Log.d(TAG,"No Repeat Stop.");
                    return;
                }
            }
        }
        // Any ad still queued is stopped first: only the current single ad when its timer is
        // running, otherwise every queued entry, including multi ads.
        if(callbackQueue.size()!=0&&!stopping){
            Log.d(TAG,"Force stopping advertising.");
            if(timer!=null){
                stopSingleAdvertising(data);
            }else{
                stopAllAdvertising();
            }
        }
        startAdvertising(mode,content,timeout,false);
    }

    private void startAdvertising(int mode,byte[] content,int timeout,boolean isMulti){
        // Single sends only: set before the timer and callback exist, because a single stop only
        // acts when data equals the content.
        if(!isMulti) this.data=content;
        AdvertiseSettings settings = buildAdvertiseSettings(mode);
        AdvertiseData advertiseData = buildAdvertiseData(content);
        // Each multi ad gets its own Timer, so several can time out on their own schedules.
        if(isMulti){
            Timer timer=new Timer();
            TimerTask task=new TimerTask() {
                @Override
                public void run() {
                    // Ends the timer's thread; an ad stopped before its timeout reports no timeout.
                    timer.cancel();
                    // Takes the service lock so the check and the stop cannot interleave with the
                    // synchronized start and stop methods.
                    synchronized(AdvertiserService.this){
                        if(mAdvertiseServiceCallback!=null&&callbackQueue!=null&&callbackQueue.containsKey(content)){
                            mAdvertiseServiceCallback.onAdvertiserTimeout();
                        }
                        stopAdvertising(content,true);
                    }
                }
            };
            timer.schedule(task,timeout);
        }else{
            // interval with take(1) emits once after the timeout on an io thread; doFinally clears
            // the field whether the timer fires or is disposed by a stop.
            Observable observable =
                    Observable.interval(timeout, TimeUnit.MILLISECONDS).
                    subscribeOn(Schedulers.io()).
                    take(1).
                    doFinally(()->{
                        this.timer=null;
                    });
                    timer=observable.subscribe(next -> {
                        AdvertisingServiceCallback callback=mAdvertiseServiceCallback;
                        if(callback!=null){
                            callback.onAdvertiserTimeout();
                        }
                        // Stops only if content is still the current single payload; a newer
                        // single send has already replaced it.
                        stopSingleAdvertising(content);
                    });
        }
        // With no advertiser the timer still runs, but nothing enters the queue, so the later stop
        // finds no callback.
        if(mBluetoothLeAdvertiser !=null){
            AdvertiseCallback callback=new AdvertiseCallback() {
                @Override
                public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                    super.onStartSuccess(settingsInEffect);
                }

                @Override
                public void onStartFailure(int errorCode) {
                    super.onStartFailure(errorCode);
                    Log.d(TAG,"Advertising failed");
                    // Removes the failed ad from the queue with the same single or multi rule
                    // before reporting the failure with its payload.
                    stopAdvertising(content,isMulti);
                    AdvertisingServiceCallback serviceCallback=mAdvertiseServiceCallback;
                    if(null!=serviceCallback){
                        serviceCallback.onAdvertiserStartFailure(errorCode,content);
                    }
                }
            };
            // Stored by array instance; the stops for this ad use the same content array.
            callbackQueue.put(content,callback);
            mBluetoothLeAdvertiser.startAdvertising(settings, advertiseData,callback);

        }
    }

    private synchronized void stopSingleAdvertising(byte[] content){
        stopAdvertising(content,false);
    }

    private synchronized void stopAdvertising(byte[] content,boolean multi){
        if(callbackQueue==null){
            return;
        }
        AdvertiseCallback callback=callbackQueue.get(content);
        // A multi stop acts on any queued entry; a single stop acts only when not already stopping
        // and the content equals the current data. Both need a queued callback and an advertiser.
        if((multi||!stopping&&Arrays.equals(data,content))&&
                null!=callback&&mBluetoothLeAdvertiser !=null){
            stopping=true;
            mBluetoothLeAdvertiser.stopAdvertising(callback);
            callbackQueue.remove(content);
            // Reference comparison: only the array that is the current single payload clears data,
            // moves it to preData and disposes its timer, which through doFinally also nulls the
            // timer field.
            if(content==data){
                if(timer!=null) timer.dispose();
                preData=data;
                data=null;
            }
            stopping=false;
        }
    }

    /**
     * Passes multi as true, so each entry is stopped whatever data holds; stopping the current
     * single payload also clears data and its timer.
     */
    public void stopAllAdvertising(){
        if(callbackQueue!=null){
            // Iterates over a copy, since stopping removes entries.
            for(byte[] item:new ArrayList<>(callbackQueue.keySet())){
                stopAdvertising(item,true);
            }
        }
    }

    private void initializeCallbackQueue(){
        // Only created when absent, so calling it again keeps ads that are still tracked.
        if(callbackQueue==null){
            callbackQueue =new ArrayMap<>();
        }
    }

    /**
     * Expects callbackQueue to be set; after it is nulled, prepareAdvService or
     * forceStartSingleThreadAdv must run again before startSingleAdvertising, which reads its
     * size.
     */
    private void clearCallbackQueue()throws Exception{
        if(callbackQueue.isEmpty()){
            callbackQueue =null;
        }else{
            Log.d(TAG,"Callback queue is not empty. Cleaning adv queue...");
            stopAllAdvertising();
            callbackQueue =null;
            Log.d(TAG,"Callback queue is clear");
        }
    }

    /**
     * 开始多线广播
     * @param timeout 广播超时
     * @param mode 广播模式
     * @param content 广播的数据
     */
    public synchronized void startMultiAdvertising(int timeout,int mode,byte[] content){
        if(!multiAdvertiseSupported){
            // Starts the single thread again if it has finished.
            startSingleThreadIfNeeded();
            // Ads queued this way are never put in callbackQueue, so stopAllAdvertising and
            // isAdvertising do not see them.
            Runnable runnable=
                () -> startMultiAdvertisingInQueue(mode, content, timeout);
            mSingleThread.postEvent(runnable);
        }else{
            startAdvertising(mode,content,timeout,true);
        }
    }

    private void startMultiAdvertisingInQueue(int mode,byte[] content,int timeout){
        // Kept, so the advertiser that started it stops it even if the service is cleaned up
        // meanwhile.
        BluetoothLeAdvertiser advertiser=mBluetoothLeAdvertiser;
        if(advertiser !=null){
            AdvertiseSettings settings = buildAdvertiseSettings(mode);
            AdvertiseData advertiseData = buildAdvertiseData(content);
            AdvertiseCallback callback=new AdvertiseCallback() {
                @Override
                public void onStartSuccess(AdvertiseSettings settingsInEffect) {
                    super.onStartSuccess(settingsInEffect);
                }

                @Override
                public void onStartFailure(int errorCode) {
                    super.onStartFailure(errorCode);
                    Log.d(TAG,"Advertising failed");
                    stopSingleAdvertising(content);
                    AdvertisingServiceCallback serviceCallback=
                            mAdvertiseServiceCallback;
                    if(null!=serviceCallback){
                        serviceCallback.onAdvertiserStartFailure(errorCode,content);
                    }
                }
            };
            // Sleeps through the whole timeout, so queued ads go out one after another. Example:
            // two ads of 3000 ms each, the second starts about 3 s after the first. An interrupt
            // ends the wait early, and the ad is still stopped.
            advertiser.startAdvertising(settings, advertiseData,callback);
            try {
                Thread.sleep(timeout);
            } catch (InterruptedException e) {
                Log.e(TAG,e.getLocalizedMessage());
            }
            advertiser.stopAdvertising(callback);
        }
    }

    public boolean isAdvertising(){
        // A null queue, before setup or after cleanUpAdvService, counts as advertising; otherwise
        // true while any ad is tracked.
        if(callbackQueue==null){
            return true;
        }else{
            return callbackQueue.size()!=0;
        }
    }

    /**
     * 强制使用单线广播模式,可用 resetMultiThreadSupport 恢复原来的设置
     */
    public void forceStartSingleThreadAdv(){
        // backupMultiSupported keeps the hardware capability from prepareAdvService, so
        // resetMultiThreadSupport returns to it.
        multiAdvertiseSupported=false;
        initializeCallbackQueue();
        // Starts a new thread even if one exists; mSingleThread then refers only to the new one.
        mSingleThread=new SingleAdvertiserThread(this);
        mSingleThread.start();
    }

    public void resetMultiThreadSupport(){
        // Only the flag changes; a thread already running stays until finishAdvService stops it.
        multiAdvertiseSupported=backupMultiSupported;
    }

    private AdvertiseData buildAdvertiseData(byte[] content){
        AdvertiseData.Builder builder=
                new AdvertiseData.Builder();
        // Leaving out the device name and TX power leaves the 31-byte legacy advertising packet
        // free for the manufacturer data.
        builder.addManufacturerData(MANUFACTURER_ID,content);
        builder.setIncludeDeviceName(false);
        builder.setIncludeTxPowerLevel(false);

        return builder.build();
    }

    private AdvertiseSettings buildAdvertiseSettings(int mode){
        AdvertiseSettings.Builder builder=
                new AdvertiseSettings.Builder();
        builder.setAdvertiseMode(mode);
        builder.setTxPowerLevel(AdvertiseSettings.ADVERTISE_TX_POWER_HIGH);
        // A timeout of 0 sets no system time limit, so the service's own timers decide when each
        // ad stops.
        builder.setTimeout(0);
        return builder.build();
    }

    private AdvertiseSettings buildAdvertiseSettings(int mode,int timeout){
        AdvertiseSettings.Builder builder=
                new AdvertiseSettings.Builder();
        builder.setAdvertiseMode(mode);
        builder.setTimeout(timeout);
        return builder.build();
    }

    @Override
    public void doOnFinish() {
        // Called when the single thread ends; clearing the field lets startSingleThreadIfNeeded
        // start a new one.
        mSingleThread=null;
    }
}
