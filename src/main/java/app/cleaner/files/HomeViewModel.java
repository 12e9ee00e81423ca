package app.cleaner.files;

import i.n.n_2;
import i.n.t;

public class HomeViewModel extends t {

    public n_2<String> message;
    public HomeViewModel() {
        // Seeded with a fixed English string when the model is built.
        message = new n_2<>();
        message.g("This is home fragment");
    }

}
