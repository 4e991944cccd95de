package bradezo.memory.dino;

public final class BuildConfig {
  public static final boolean DEBUG = false;
}
