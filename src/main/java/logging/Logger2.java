package logging;

public interface Logger2 {
}
