package smart.topogiggio;

/**
 * Identificacao de equipamento que o construtor de topologia nao reconhece.
 */
public class UnknownDeviceException extends TopogiggioException {

	private static final long serialVersionUID = 1L;

	public UnknownDeviceException(String message) {
		super(message);
	}
}
