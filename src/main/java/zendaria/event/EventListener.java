package zendaria.event;

public interface EventListener {
    void onEvent(Object event);
}
