package app.logging;

/**
 * The interface Logger2 describes the APIs the project uses to log
 * messages. Loggers should implement this class to adapt the APIs the project
 * uses to the ones the logger uses.
 */
public interface Logger2 {

  /**
   * @param msg the format over which the arguments are evaluated
   * @param args the arguments to the msg format
   */
  void error(Throwable t, String msg, Object... args);

  /**
   * warn, info, debug and trace take the same msg format and args as error, without a throwable.
   */
  void warn(String msg, Object... args);

  void info(String msg, Object... args);

  void debug(String msg, Object... args);

  void trace(String msg, Object... args);
}
