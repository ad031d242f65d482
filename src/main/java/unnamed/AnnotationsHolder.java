package unnamed;

import java.lang.annotation.Annotation;
import java.util.List;

/**
 * Контейнер аннотаций
 */
public interface AnnotationsHolder {

	/**
	 * Возвращает аннотации данного элемента
	 *
	 * @return список аннотаций
	 */
	@NonNullArg
	List<Annotation> getAnnotations();
}
