package smart.topogiggio.topology;

import java.io.IOException;

import smart.topogiggio.Convert;
import smart.topogiggio.TopogiggioException;
import smart.topogiggio.UnknownDeviceException;
import smart.topogiggio.bo.Element;
import smart.topogiggio.util.StringUtil;

/**
 * Instância dos padrões contidos em TopologyBuilder.
 * Inclui padrões de busca e tipificação de equipamentos.
 */
public abstract class CHESFTopologyBuilder extends AbstractTopologyBuilder {

	/**
	 * Constructor for CHESFTopologyBuilder.
	 */
	public CHESFTopologyBuilder() throws TopogiggioException, IOException {
		super();
	}	

	
	/**
	 * @see smart.topogiggio.topology.TopologyBuilder#isFictitiousLine(String)
	 */
	public boolean isFictitiousLine(String id) {
		// String.matches requires the whole id to match the pattern.
		return id.matches(getFictitiousLinePattern());
	}

	/**
	 * Maps a nominal kV level to the one-character code used in equipment ids, e.g. 230 to "4".
	 * Unlisted levels give "-1".
	 */
	public String kv2String(int kv) {
		
		switch(kv) {
			case 13: //13.8 KV
				return "1";
			case 69: //69 KV
				return "2";
			case 138: //138 KV
				return "3";
			case 230: //230 KV
				return "4";
			case 500: //500 KV
				return "5";
			case 9: // 9 KV
				return "6";
			case 26: // 26 KV
				return "9";
			default:
				return "-1";
		}
		
	}
	
	/**
	 * @see smart.topogiggio.topology.TopologyBuilder#bypassSwitchForElement(Element)
	 */
	public Element bypassSwitchForElement(Element line) {
		// Characters 2-3 of the line id plus "-6-" plus the station name. The prefix "3" is tried
		// first, then "4". Example: id "04L1-AAA", kV 230, station "XYZ" gives "34L1-6-XYZ", then
		// "44L1-6-XYZ". Ids shorter than 4 characters throw.
		String name = line.getId().substring(2, 4) + "-6-" + line.getStationName();
		Element el = Convert.getInstance().getElement("3" + kv2String(line.getKV()) + name);
		
		if ( el == null ) {
			el = Convert.getInstance().getElement("4" + kv2String(line.getKV()) + name);
		}
		
		return el;
	}
	
	public int busType(String busID, String busType)
		throws UnknownDeviceException {
		int subtype = 0;
		// Computed up front, so ids shorter than 3 characters throw even when busType is "FICT".
		char type = equipmentSubtype(busID);
	
		// Precedence: "FICT" type, then first character 'B', then prefix "FI", and only then the
		// third character.
		if ("FICT".equals(busType)) {
			subtype = 11;
		} else if (busID.charAt(0) == 'B') {
			subtype = 10;
		} else if (busID.startsWith("FI")) {
			subtype = 11;
		} else if (StringUtil.isOneOf(type, "BT")) {
			switch (type) {
				case 'B' :
					subtype = 10;
					break;
				case 'T' :
					subtype = 11;
					break;
			}
		} else
			throw new UnknownDeviceException("Barramento desconhecido: " + busID);
		return subtype;
	}
	

public int generatorType(String genID) throws UnknownDeviceException {
	int subtype = 0;

	// The first character wins over the third: "Q" at index 0 gives 7 whatever follows.
	if (genID.charAt(0) == 'Q')
		subtype = 7;
	else if (genID.charAt(0) == 'G')
		subtype = 8;
	else if (StringUtil.isOneOf(equipmentSubtype(genID), "GKQ")) {
		switch(equipmentSubtype(genID)) {
			case 'G':
				subtype = 8;
				break;
			case 'Q':
				subtype = 7;
				break;
			case 'K':
				subtype = 9;
				break;
		}
	} else
		throw new UnknownDeviceException("Gerador desconhecido: " + genID);
	return subtype;
}


	/**
	 * Retorna o subtipo de equipamento (terceiro caractere do ID).
	 * @see smart.topogiggio.topology.TopologyBuilder#equipmentSubtype(String)
	 */
	public char equipmentSubtype(String id) {
		return id.charAt(2);
	}

	protected boolean isGroundTransformer(String id) {
		// primeiro caractere '0' e terceiro caractere 'A'
		if ( id.charAt(0) == '0' && id.charAt(2) == 'A' )
			return true;
		else
			return false;
	}

	protected String fromSubstationId(String id) {
		// Uses the last "-": "L1-AAA/BBB" gives "AAA", "L1-AAA" gives "AAA".
		int pos1 = id.lastIndexOf("-");
		int pos2 = id.lastIndexOf("/");
		
		if ( pos1 < 0 ) return null; // nunca deveria acontecer
		if ( pos2 < 0 ) return id.substring(pos1 + 1);
		
		return id.substring(pos1 + 1, pos2);
	}
	
	protected String toSubstationId(String id) {
		// "L1-AAA/BBB" gives "BBB"; without a "/" the result is null.
		int pos2 = id.lastIndexOf("/");
		if ( pos2 < 0 ) return null;
		
		return id.substring(pos2 + 1);
	}

	/**
	 * Remove o tipo do trafo do nome: XXXX-T-NNN ou XXXX-T/T-NNN
	 * resultam em XXXX-NNN. Outros nomes sao retornados sem alteracao.
	 */
	protected String canonicalTransformerName(String name) {
		// The second part of this pattern = first '-' to the second '-'
		if ( name.matches("....-[ABCPST]-...") ) {
			// "." matches any character: "ABCD-T-123" becomes "ABCD-123", and "ABCD-T/S-123" also
			// becomes "ABCD-123".
			return name.substring(0, 4) + "-" + name.substring(7);
		} else if ( name.matches("....-[ABCPST]/[ABCPST]-...") ) {
			return name.substring(0, 4) + "-" + name.substring(9);
		} else {
			return name;
		}
	}

	/**
	 * Retorna o centro de geraÃ§Ã£o ao qual a subestaÃ§Ã£o informada pertence.
	 * A subestaÃ§Ã£o jÃ¡ deverÃ¡ existir em Convert.
	 *
	 * @param subID
	 * @return String
	 */
	public String getSubstationCenter(String subID) throws TopogiggioException {
		Element el = Convert.getInstance().getElement(subID);
		// Assumes every registered substation has a parent; unknown ids give null.
		return ((el == null) ? null : el.getParent().getId());
	}

	public boolean mustShortCircuit(String id) {
		return StringUtil.stringMatches(id, elementsToShortCircuitList);
	}
	
	protected boolean skipID(String id) {
		return StringUtil.stringMatches(id, elementsToExcludeList);
	}

	/**
	 * Gera o ID do nodo no meio de uma linha, tratado como se fosse uma subestação.
	 * @param nodeFromTo O nodo onde a linha começa. Origina o segundo 
	 * 		segmento do nome.
	 * @param idFromTo A identificação da subestação onde a linha 
	 * 		começa. Origina o primeiro segmento do nome.
	 * @param nodeToFrom O nodo onde a linha termina. Origina o quarto 
	 * 		segmento do nome.
	 * @param idToFrom A identificação da subestação onde a linha
	 * 		termina. Origina o terceiro segmento do nome.
	 * @return String
	 */
	protected String middleOfALineNode(String nodeFromTo, 
					String idFromTo, 
					String nodeToFrom, 
					String idToFrom) {
		// Example: nodes "1" and "2" between "AAA" and "BBB" give "AAA-1-BBB-2".
		return idFromTo + "-" + nodeFromTo + "-" + idToFrom + "-" + nodeToFrom;
	}



}
