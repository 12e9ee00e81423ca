/*
 * Holds one LiveData message for the home screen, set to a fixed text when the model is built.
 */
package app.cleaner.files;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

public class HomeViewModel extends ViewModel {

    public MutableLiveData<String> message;
    public HomeViewModel() {
        message = new MutableLiveData<>();
        message.setValue("This is home fragment");
    }

}
