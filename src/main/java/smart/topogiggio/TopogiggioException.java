package smart.topogiggio;

/**
 * Falha ao construir, percorrer ou gravar a topologia.
 */
public class TopogiggioException extends Exception {

	private static final long serialVersionUID = 1L;

	public TopogiggioException(String message) {
		super(message);
	}

	public TopogiggioException(Throwable cause) {
		super(cause);
	}
}
