// Stand-in for CameraX (androidx.camera:camera-core, the device's camera; not served here): the
// torch state is a real LiveData that follows CameraControl.enableTorch.
package androidx.camera.core;

import android.os.Looper;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;

public class CameraInfo {
    private final boolean flashUnit;
    private final MutableLiveData<Integer> torchState = new MutableLiveData<>(TorchState.OFF);

    CameraInfo(boolean flashUnit) {
        this.flashUnit = flashUnit;
    }

    public boolean hasFlashUnit() {
        return flashUnit;
    }

    public LiveData<Integer> getTorchState() {
        return torchState;
    }

    void setTorch(int state) {
        if (Looper.myLooper() == Looper.getMainLooper())
            torchState.setValue(state);
        else
            torchState.postValue(state);
    }
}
