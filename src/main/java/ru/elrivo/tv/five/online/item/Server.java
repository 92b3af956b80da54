package ru.elrivo.tv.five.online.item;

/**
 * The server being loaded from the main screen: its id (0 until one is chosen, 1 for 5tv5, 2 for
 * Kino-dom), its name, the screen it opens and whether it answered.
 */
public class Server {

    private int id = 0;
    private String name;
    private Class<?> clazz;
    /**
     * access stays false until it is set, so a server not yet checked counts as not answering.
     */
    private boolean access;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setClazz(Class<?> clazz) {
        this.clazz = clazz;
    }

    public void setAccess(boolean access) {
        this.access = access;
    }
}
