package unnamed;

import androidx.annotation.NonNull;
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
	@NonNull
	List<Annotation> getAnnotations();
}
