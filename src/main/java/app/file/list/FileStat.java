package app.file.list;

/**
 * Plain holder of a name and two counts; the constructor stores them as given and checks nothing.
 */
public class FileStat {

    public String name;
    public int count;
    public int total;

    public FileStat(String name, int count, int total) {
        this.name = name;
        this.count = count;
        this.total = total;
    }
}
