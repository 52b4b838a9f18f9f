/*
 * Computes, for each building, the yearly primary energy and CO2-equivalent emissions of each end
 * use, sums them, works out the embodied and disposal energy and carbon of the shell from the
 * building physics library, and writes one semicolon-separated report line per building.
 * calculatePrimaryEnergyAndCo2 writes its results onto each EndUse. It also stores final energy on
 * generation systems and adds copied systems to domestic hot water, so it changes the model it
 * reads. The total methods and the report only read those stored values, so they should run after
 * it. The report calls the embodied and disposal calculation itself for each building.
 */
package eu.weldanor.buildingenergymodels;

import de.hft.stuttgart.citydoctor.datastructure.Geometry;

import eu.weldanor.ade.energy.BoundarySurfaceUnit;
import eu.weldanor.ade.energy.EndUse;
import eu.weldanor.ade.energy.EndUseType;
import eu.weldanor.ade.energy.EnergyGenerationSystem;
import eu.weldanor.ade.energy.Fuel;
import eu.weldanor.ade.energy.PhysicsProperties;
import eu.weldanor.ade.energy.SpatialProperties;
import eu.weldanor.datamodel.WeldaNorBuilding;
import eu.weldanor.datamodel.WeldaNorModel;
import eu.weldanor.library.BuildingPhysics;
import eu.weldanor.library.jaxb.physics.ConstructionLib;
import eu.weldanor.library.jaxb.physics.WindowLib;

import java.io.PrintWriter;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.logging.Logger;

/**
 * Calculates Primary Energy and Co2 emission
 * In the specific case of non direct electrical consumption uses (such as space heating), it is assumed that each energy use has its dedicated energy generation system.
 */
public class PrimaryEnergyAndCo2Balance {
	private static final Logger LOGGER = Logger.getLogger(PrimaryEnergyAndCo2Balance.class.getName());
	
	// data for direct consumption
	List<EndUseType> directElectricalEndUses = Arrays.asList(EndUseType.LIGHTING,EndUseType.SPECIFIC_ELECTRICAL_APPLIANCES);
	/**
	 * Factors applied straight to the demand of the direct electrical end uses, with no generation
	 * system involved: a demand of 1000 gives primary energy (int)2500.0 = 2500 and emission
	 * (int)521.0 = 521.
	 */
	double elecPrimaryEnergyFactor = 2.50;
	double elecCo2EqEmissionFactor = 0.521;
	
	/**
	 * Resolves the construction, material and window type ids found on the boundary surfaces; only
	 * the embodied and disposal calculation uses it.
	 */
	private BuildingPhysics buildingPhysicsLibrary;
	
	public PrimaryEnergyAndCo2Balance(BuildingPhysics buildingPhysicsLibrary) {
		this.buildingPhysicsLibrary = buildingPhysicsLibrary;
	}
	
	/**
	 * Goes through each end use once and writes its primary energy and emission. An end use
	 * without a demand is logged and left untouched, so any values it held before remain. Lighting
	 * and appliances use the fixed electrical factors. Every other end use adds up its generation
	 * systems: each turns its share of demand into final energy, then applies its fuel's factors.
	 */
	public void calculatePrimaryEnergyAndCo2(WeldaNorBuilding b) {
		Map<EndUseType, EndUse> endUseMap = b.getEndUseMap();
		for (EndUseType endUseType : endUseMap.keySet()) {	
			EndUse endUse = endUseMap.get(endUseType);
			Integer energyDemand = endUse.getEnergyDemand();
			if (energyDemand==null) {
				LOGGER.warning(String.format("Building %s / End Use %s : missing energy demand", b.getGmlId(), endUseType.value()));
				continue;
			}
			Integer primaryEnergy, co2EqEmission;
			if (directElectricalEndUses.contains(endUseType)) {
				Integer finalEnergy = energyDemand;
				// The casts truncate toward zero, so a demand of 3 gives (int)7.5 = 7 and
				// (int)1.563 = 1.
				primaryEnergy = (int)(finalEnergy*elecPrimaryEnergyFactor);
				co2EqEmission = (int)(finalEnergy*elecCo2EqEmissionFactor);
			} else {
				// one energy generation system per end use
				if (endUse.getEnergyGenerationSystems().isEmpty()) {
					// all systems of DHW default to the systems of SH
					if (endUseType==EndUseType.DOMESTIC_HOT_WATER && endUseMap.get(EndUseType.SPACE_HEATING)!=null && !endUseMap.get(EndUseType.SPACE_HEATING).getEnergyGenerationSystems().isEmpty()) {
						// This is the list that the loop below iterates, so the copies are counted
						// for domestic hot water in this same pass. Map order does not matter,
						// since only the space heating systems are read, not their results.
						List<EnergyGenerationSystem> energyGenerationSystems = endUseMap.get(EndUseType.DOMESTIC_HOT_WATER).getEnergyGenerationSystems();
						// Each space heating system is copied into a new object rather than
						// shared, because final energy is cached on the system. A shared object
						// already processed for space heating would make hot water reuse the space
						// heating final energy instead of working from its own demand. The copies
						// stay in the hot water list, so a later call finds it non-empty and does
						// not copy again.
						for (EnergyGenerationSystem s_sh : endUseMap.get(EndUseType.SPACE_HEATING).getEnergyGenerationSystems()) {
							EnergyGenerationSystem s_dhw = new EnergyGenerationSystem();
							s_dhw.setId(s_sh.getId());
							s_dhw.setName(s_sh.getName());
							s_dhw.setDescription(s_sh.getDescription());
							s_dhw.setEnergyDemandCoverRatio(s_sh.getEnergyDemandCoverRatio());
							s_dhw.setNominalEfficiency(s_sh.getNominalEfficiency());
							s_dhw.setEfficiencyUnit(s_sh.getEfficiencyUnit());
							s_dhw.setYearlyGlobalEfficiency(s_sh.getYearlyGlobalEfficiency());
							Fuel f_dhw = new Fuel(); 
							// A space heating system without a fuel gives a copy without one,
							// which the loop below logs and skips.
							Fuel f_sh = s_sh.getFuel();
							if (s_sh.isSetFuel()) {
								f_dhw.setDescription(f_sh.getDescription());
								f_dhw.setPrimaryEnergyFactor(f_sh.getPrimaryEnergyFactor());
								f_dhw.setCo2EqEmissionFactor(f_sh.getCo2EqEmissionFactor());
								s_dhw.setFuel(f_dhw);
							}
							energyGenerationSystems.add(s_dhw);
						}						
					} else {
						LOGGER.warning(String.format("Building %s / End Use %s : missing energy generation system", b.getGmlId(), endUseType.value()));
						continue;
					}
				}
				// Sums start at zero, so an end use whose systems are all skipped gets 0 rather
				// than null, and the totals then count it as 0, not as missing.
				primaryEnergy = 0;
				co2EqEmission = 0;
				Integer finalEnergy = 0;
				for (EnergyGenerationSystem system : endUse.getEnergyGenerationSystems()) {
					if (!system.isSetFinalEnergy()) {
						// we need to calculate it first
						if (!system.isSetEnergyDemandCoverRatio()) {
							// The continue skips only this system; the other systems of the end
							// use are still added to its totals.
							LOGGER.warning(String.format("Building %s / End Use %s not considered in primary energy and co2 balance because a system Energy Demand Cover Ratio is missing ", b.getGmlId(), endUseType.value()));
							continue;
						}
						if (!system.isSetYearlyGlobalEfficiency()) {
							LOGGER.warning(String.format("Building %s / End Use %s not considered in primary energy and co2 balance because system Yearly Global Efficiency is missing ", b.getGmlId(), endUseType.value()));
							continue;
						}
						// Final energy is this system's share of demand divided by its efficiency:
						// demand 10000, ratio 0.8 and efficiency 0.9 give 8888.9, rounded to 8889.
						finalEnergy = (int)Math.round(energyDemand*system.getEnergyDemandCoverRatio()/system.getYearlyGlobalEfficiency());
						// Stores the computed value on the system, so a later call takes the
						// cached value and does not recompute it, even if the demand or ratios
						// change.
						system.setFinalEnergy(finalEnergy);
					} else {
						finalEnergy = system.getFinalEnergy();
					}
					// The fuel is checked after the final energy has been stored, so a system
					// without a fuel keeps its cached final energy while adding nothing here.
					if (!system.isSetFuel()) {
						LOGGER.warning(String.format("Building %s / End Use %s not considered in primary energy and co2 balance because system Fuel is missing", b.getGmlId(), endUseType.value()));
						continue;
					} 
					// Each system's product is truncated before summing: final energy 8889 with a
					// factor of 1.1 adds (int)9777.9 = 9777.
					primaryEnergy += (int)(finalEnergy*system.getFuel().getPrimaryEnergyFactor());
					co2EqEmission += (int)(finalEnergy*system.getFuel().getCo2EqEmissionFactor());
				}
			}
			// Overwrites whatever the end use held; the total methods and the report then read
			// these values.
			endUse.setPrimaryEnergy(primaryEnergy);
			endUse.setCo2EqEmission(co2EqEmission);
			LOGGER.info(String.format("Building %s / End Use %s : primary energy = %d kWh/a, co2EqEmission = %d kg/a", b.getGmlId(), endUseType.value(),primaryEnergy,co2EqEmission));
			
		}
	}

	
	/**
	 * Sums the stored emissions of the listed end uses only; an empty list gives 0. Each listed
	 * type must be a key of the map, since an absent one makes get return null and the call on it
	 * throws. Null emissions are logged and skipped, so the sum cannot tell them apart from zero.
	 */
	public Integer totalCo2EqEmission(WeldaNorBuilding b, List<EndUseType> consideredEndUses) {
		Integer sumCo2 = 0;
		Map<EndUseType, EndUse> endUseMap = b.getEndUseMap();
		for (EndUseType endUseType : consideredEndUses) {		
			if (endUseMap.get(endUseType).getCo2EqEmission()==null) {
				LOGGER.info(String.format("Building %s / End Use %s : missing Co2 eq emissions", b.getGmlId(), endUseType.value()));
				continue;
			}
			sumCo2 += endUseMap.get(endUseType).getCo2EqEmission();
		}
		return sumCo2;
	}
	
	/**
	 * Same sum over every end use in the map, so no requested type can be absent; a building with
	 * no end uses gives 0.
	 */
	public Integer totalCo2EqEmission(WeldaNorBuilding b) {
		Integer sumCo2 = 0;
		Map<EndUseType, EndUse> endUseMap = b.getEndUseMap();
		for (EndUseType endUseType : endUseMap.keySet()) {		
			if (endUseMap.get(endUseType).getCo2EqEmission()==null) {
				LOGGER.info(String.format("Building %s / End Use %s : missing Co2 eq emissions", b.getGmlId(), endUseType.value()));
				continue;
			}
			sumCo2 += endUseMap.get(endUseType).getCo2EqEmission();
		}
		return sumCo2;
	}
	
	/**
	 * Primary energy counterpart of the emission sum over a list, with the same rule that each
	 * listed type must be in the map.
	 */
	public Integer totalPrimaryEnergy(WeldaNorBuilding b, List<EndUseType> consideredEndUses) {
		Integer sumPrimEnergy = 0;
		Map<EndUseType, EndUse> endUseMap = b.getEndUseMap();
		for (EndUseType endUseType : consideredEndUses) {		
			if (endUseMap.get(endUseType).getPrimaryEnergy()==null) {
				LOGGER.info(String.format("Building %s / End Use %s : missing primary energy", b.getGmlId(), endUseType.value()));
				continue;
			}
			sumPrimEnergy += endUseMap.get(endUseType).getPrimaryEnergy();
		}
		return sumPrimEnergy;
	}
	
	/**
	 * Primary energy over every end use in the map, skipping null values with an info log.
	 */
	public Integer totalPrimaryEnergy(WeldaNorBuilding b) {
		Integer sumPrimEnergy = 0;
		Map<EndUseType, EndUse> endUseMap = b.getEndUseMap();
		for (EndUseType endUseType : endUseMap.keySet()) {		
			if (endUseMap.get(endUseType).getPrimaryEnergy()==null) {
				LOGGER.info(String.format("Building %s / End Use %s : missing primary energy", b.getGmlId(), endUseType.value()));
				continue;
			}
			sumPrimEnergy += endUseMap.get(endUseType).getPrimaryEnergy();
		}
		return sumPrimEnergy;
	}
	
	/**
	 * Calculates the embodied and disposal energy and carbon of a building
	 * Opaque and transparent parts are calculated separately
	 * @param b weldaNorBuilding to get the information from
	 * @return hashmap with the embodied and disposal carbon and energy, Keys : EmbodiedCarbon, EmbodiedEnergy, DisposalCarbon, DisposalEnergy
	 */
	public HashMap<String, Double> calculateEmbodiedAndDisposalPrimaryEnergyAndCarbon(WeldaNorBuilding b) {
		double embodiedCarbon = 0;
		double embodiedEnergy = 0;
		double disposalCarbon = 0;
		double disposalEnergy = 0;
		for(BoundarySurfaceUnit bsu : b.getBoundarySurfaceUnits()) {
			ConstructionLib.ConstructionCategory.ConstructionType constructionType = buildingPhysicsLibrary.constructionTypeById(bsu.getShellProperties().getConstructionTypeId());
			// Shared and exterior areas both count as built construction, and the window ratio
			// splits the total: shared 20 and exterior 80 with ratio 0.25 give 100, of which 75 is
			// opaque and 25 is window.
			double constructionArea = bsu.getSharedSurfaceArea() + bsu.getExteriorSurfaceArea();
			double opaqueArea = constructionArea*(1-bsu.getShellProperties().getWindowRatio());
			for(ConstructionLib.ConstructionCategory.ConstructionType.Layer lay:constructionType.getLayer()) {
				ConstructionLib.MaterialCategory.Material mat = buildingPhysicsLibrary.materialById(lay.getMaterialId());
				// Each of the four quantities is checked on its own, so a material lacking one
				// value still adds the other three.
				if (mat.getEmbodiedEnergy()==null) {
					LOGGER.warning(String.format("Embodied energy of Material %s is missing for Building %s",mat.getName(),b.getGmlId()));
				} else {
					// Layer thickness times opaque area gives a volume, times density a mass,
					// times the material factor the amount: 0.2 × 75 × 1800 × 1.0 adds 27000.
					embodiedEnergy+=lay.getThickness()*opaqueArea*mat.getDensity()*mat.getEmbodiedEnergy();
				}
				if (mat.getEmbodiedCarbon()==null) {
					LOGGER.warning(String.format("Embodied carbon of Material %s is missing for Building %s",mat.getName(),b.getGmlId()));
				} else {
					embodiedCarbon+=lay.getThickness()*opaqueArea*mat.getDensity()*mat.getEmbodiedCarbon();
				}
				if (mat.getDisposalEnergy()==null) {
					LOGGER.warning(String.format("Disposal energy of Material %s is missing for Building %s",mat.getName(),b.getGmlId()));
				} else {
					disposalEnergy+=lay.getThickness()*opaqueArea*mat.getDensity()*mat.getDisposalEnergy();
				}
				if (mat.getDisposalCarbon()==null) {
					LOGGER.warning(String.format("Disposal carbon of Material %s is missing for Building %s",mat.getName(),b.getGmlId()));
				} else {
					disposalCarbon+=lay.getThickness()*opaqueArea*mat.getDensity()*mat.getDisposalCarbon();
				}
			}
			// Windows are only counted when a window type id is set, and their factors are applied
			// per area, with no thickness or density.
			if (bsu.getShellProperties().isSetWindowTypeId()) {
				WindowLib.WindowType win = buildingPhysicsLibrary.windowTypeById(bsu.getShellProperties().getWindowTypeId());
				if (win.getEmbodiedEnergy()==null) {
					LOGGER.warning(String.format("Embodied energy of window %s is missing for Building %s",win.getName(),b.getGmlId()));
				} else {
					// windowRatio × constructionArea is exactly the area taken off the opaque
					// part, so the opaque and window areas add up to constructionArea.
					embodiedEnergy+=bsu.getShellProperties().getWindowRatio()*constructionArea*win.getEmbodiedEnergy();
				}
				if (win.getEmbodiedCarbon()==null) {
					LOGGER.warning(String.format("Embodied carbon of window %s is missing for Building %s",win.getName(),b.getGmlId()));
				} else {
					embodiedCarbon+=bsu.getShellProperties().getWindowRatio()*constructionArea*win.getEmbodiedCarbon();
				}
				if (win.getDisposalEnergy()==null) {
					LOGGER.warning(String.format("Disposal energy of window %s is missing for Building %s",win.getName(),b.getGmlId()));
				} else {
					disposalEnergy+=bsu.getShellProperties().getWindowRatio()*constructionArea*win.getDisposalEnergy();
				}
				if (win.getDisposalCarbon()==null) {
					LOGGER.warning(String.format("Disposal carbon of window %s is missing for Building %s",win.getName(),b.getGmlId()));
				} else {
					disposalCarbon+=bsu.getShellProperties().getWindowRatio()*constructionArea*win.getDisposalCarbon();
				}
			}			
		}
		// The report reads these four keys by the same strings, so renaming one here makes the
		// lookup there return null.
		HashMap<String, Double> map = new HashMap<>();
		map.put("EmbodiedEnergy", embodiedEnergy);
		map.put("EmbodiedCarbon", embodiedCarbon);
		map.put("DisposalEnergy", disposalEnergy);
		map.put("DisposalCarbon", disposalCarbon);
		return map;		
	}
	
	/**
	 * Writes into a CSV building information, one line per building
	 * @param model model whose buildings are reported
	 * @param pw writer receiving the CSV lines
	 */
	public void reportBuildingInformation(WeldaNorModel model, PrintWriter pw) {
		// The header has 26 columns in the same order as the printf arguments below, so a column
		// must be added or moved in both places.
		pw.println(
				  "GMLId; ParentGMLId; LOD; yearOfConstruction; Refurbishment Variant; BuildingType; ALKIS Code;"
						+ "Footprint area [m²]; Heated area [m²]; Surface area to volume ratio [m⁻¹]; Flat roof? [0/1]; "
						+ "Ground area [m²]; Top area (roof / ceiling) [m²]; Outwall area [m²]; Shared area [m²]; Windows area [m²]; "
						+ "CO2_Space Heating [kgCO2eq/a]; CO2_Domestic Hot Water [kgCO2eq/a]; CO2_Electrical Appliances [kgCO2eq/a]; CO2_Embodied [kgCO2eq]; CO2_Disposal [kgCO2eq]; "
						+ "PrimaryEnergy_Space Heating [kWh/a]; PrimaryEnergy_Domestic Hot Water [kWh/a]; PrimaryEnergy_Electrical Appliances [kWh/a]; PrimaryEnergy_Embodied [kWh]; PrimaryEnergy_Disposal [kWh]");
		// Each building needs space heating, domestic hot water and appliance entries in its end
		// use map, since their values are read without a check. A null stored value is printed as
		// the text null by %d, and decimals follow the formatter's default locale.
		for (WeldaNorBuilding b : model.getWeldaNorBuildings()) {
			// per building data
			SpatialProperties spProps = b.getSpatialProperties();
			// The flat roof column is 1 for an LOD1 geometry, for a building flagged flat, or when
			// ridge minus eaves height is under 0.1: ridge 9.05 and eaves 9.0 differ by 0.05 and
			// count as flat.
			PhysicsProperties phProps = b.getPhysicsProperties();
			Map<EndUseType, EndUse> endUseMap = b.getEndUseMap();
			HashMap<String,Double> lca = calculateEmbodiedAndDisposalPrimaryEnergyAndCarbon(b);
						
			// A building without a parent gives null here, which the row prints as an empty
			// string.
			String parentGMLId = b.getCityDoctorBuilding().getParentId();
			
			// calculate ground, top, shared, outwall and window areas
			double groundArea = 0;
			double topArea = 0;
			double outwallsArea = 0;
			double sharedwallsArea = 0;
			double windowsArea = 0;
			// Window area here uses only the exterior area, while the embodied calculation also
			// counts shared area. Windows of every surface type are added, whatever branch the
			// switch takes.
			for (BoundarySurfaceUnit bsu : b.getBoundarySurfaceUnits()) {
				windowsArea += bsu.getExteriorSurfaceArea()*bsu.getShellProperties().getWindowRatio();
				switch (bsu.getBoundarySurfaceType()) {
					case GROUND:
						// Ground, roof and wall each receive their opaque exterior part. Shared
						// area is only collected for walls, so shared ground or roof area does not
						// appear in the report.
						groundArea += bsu.getExteriorSurfaceArea()*(1-bsu.getShellProperties().getWindowRatio());
						break;
					case ROOF:
						topArea += bsu.getExteriorSurfaceArea()*(1-bsu.getShellProperties().getWindowRatio());
						break;
					case WALL:
						outwallsArea += bsu.getExteriorSurfaceArea()*(1-bsu.getShellProperties().getWindowRatio());
						sharedwallsArea += bsu.getSharedSurfaceArea();
						break;
					// Other surface types add only to the window area above.
					default:
						break;
				}
			}
			// write information to file
			pw.printf(
					"%s;%s;%s;%d;%s;%s;%s;"
							+ "%.1f;%.1f;%.2f;%s;"
							+ "%.1f;%.1f;%.1f;%.1f;%.1f;"
							+ "%d;%d;%d;%.1f;%.1f;"
							+ "%d;%d;%d;%.1f;%.1f",
							b.getGmlId(), Objects.toString(parentGMLId, ""), b.getUsedLod(), b.getYearOfConstruction(), 
							b.getPhysicsProperties().getVariant(), b.getBuildingType(), b.getFunction(),
							spProps.getFootprintArea(), phProps.getHeatedArea(), phProps.getSurfaceAreaToVolumeRatio(), 
							(b.getUsedLod()==Geometry.LOD.LOD1 || b.isFlatRoof() || spProps.getRidgeHeight()-spProps.getEavesHeight()<0.1) ? 1 : 0,
							groundArea, topArea, outwallsArea, sharedwallsArea, windowsArea,
							endUseMap.get(EndUseType.SPACE_HEATING).getCo2EqEmission(),endUseMap.get(EndUseType.DOMESTIC_HOT_WATER).getCo2EqEmission(),endUseMap.get(EndUseType.SPECIFIC_ELECTRICAL_APPLIANCES).getCo2EqEmission(), 
							lca.get("EmbodiedCarbon"), lca.get("DisposalCarbon"),
							endUseMap.get(EndUseType.SPACE_HEATING).getPrimaryEnergy(),endUseMap.get(EndUseType.DOMESTIC_HOT_WATER).getPrimaryEnergy(),endUseMap.get(EndUseType.SPECIFIC_ELECTRICAL_APPLIANCES).getPrimaryEnergy(), 
							lca.get("EmbodiedEnergy"), lca.get("DisposalEnergy")
					);					
			// one line per building
			pw.println();
		}
	}     
}
