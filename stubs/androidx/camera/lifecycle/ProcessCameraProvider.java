// Stand-in for CameraX (androidx.camera:camera-lifecycle, the device's camera; not served here):
// the process-wide provider of the phone StandInDevice plays (a back camera with a flash unit and a
// front camera). Binding ties the use cases to the lifecycle owner: they run while it is at least
// STARTED and are unbound when it is destroyed or on unbindAll.
package androidx.camera.lifecycle;

import android.content.Context;
import android.util.Log;

import androidx.camera.core.Camera;
import androidx.camera.core.CameraInfoUnavailableException;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.StandInDevice;
import androidx.camera.core.UseCase;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public final class ProcessCameraProvider {
    private static final ProcessCameraProvider INSTANCE = new ProcessCameraProvider();

    private final List<UseCase> boundUseCases = new ArrayList<>();

    private ProcessCameraProvider() {
    }

    public static ListenableFuture<ProcessCameraProvider> getInstance(Context context) {
        return Futures.immediateFuture(INSTANCE);
    }

    public boolean hasCamera(CameraSelector cameraSelector) throws CameraInfoUnavailableException {
        return StandInDevice.hasLens(cameraSelector.getLensFacing());
    }

    public Camera bindToLifecycle(LifecycleOwner lifecycleOwner, CameraSelector cameraSelector, UseCase... useCases) {
        if (cameraSelector == null || !StandInDevice.hasLens(cameraSelector.getLensFacing()))
            throw new IllegalArgumentException("Provided camera selector unable to resolve a camera for the given use case");
        if (lifecycleOwner.getLifecycle().getCurrentState() == Lifecycle.State.DESTROYED)
            throw new IllegalArgumentException("Trying to create use case mediator with destroyed lifecycle.");
        Camera camera = new Camera(cameraSelector.getLensFacing());
        List<UseCase> useCasesOfThisBinding = Arrays.asList(useCases);
        for (UseCase useCase : useCasesOfThisBinding) {
            useCase.attach(camera, lifecycleOwner);
            boundUseCases.add(useCase);
        }
        lifecycleOwner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_DESTROY)
                unbind(useCasesOfThisBinding);
        });
        Log.i("CameraX", "Bound " + useCases.length + " use cases to the " + (cameraSelector.getLensFacing() == CameraSelector.LENS_FACING_BACK ? "back" : "front") + " camera");
        return camera;
    }

    public void unbindAll() {
        unbind(new ArrayList<>(boundUseCases));
    }

    private void unbind(List<UseCase> useCases) {
        for (UseCase useCase : useCases) {
            if (boundUseCases.remove(useCase))
                useCase.detach();
        }
    }
}
